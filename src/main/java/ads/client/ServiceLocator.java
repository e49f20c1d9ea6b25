/*
 * Builds a single process-wide instance that holds an AdRegistry, an AdSettings assembled from
 * eight freshly constructed components, a token taken from AdRegistry.generateToken, a fixed
 * AdConfig and one shared Random, and exposes each through a static getter. All five values are
 * fixed at class initialization, so every caller sees the same objects.
 */
package ads.client;

import ads.config.AdConfig;
import ads.config.AdRegistry;

import com.google.android.gms.internal.ads.Qh;
import com.google.android.gms.internal.ads.Rh;
import com.google.android.gms.internal.ads.lp;
import com.google.android.gms.internal.ads.nn;

import java.util.Random;

public final class ServiceLocator {
    public static final int DEFAULT_FLAG = 0;
    
    private static final ServiceLocator INSTANCE = new ServiceLocator();
    
    private final AdSettings settings;
    
    private final AdRegistry registry;
    
    private final AdConfig config;
    
    private final Random random;
    
    private final String token;
    
    protected ServiceLocator() {
        registry = new AdRegistry();
        settings = new AdSettings(
                                  new TimeSource(),
                                  new ClientInfo(),
                                  new DeviceInfo(),
                                  new Qh(),
                                  new lp(),
                                  new nn(),
                                  new Rh(),
                                  new Sequencer());
        
        // Computed once here, so the token stays the same for the life of the class loader.
        token = AdRegistry.generateToken();
        config = new AdConfig(0, 250505300, true);
        random = new Random();
    }
    
    /**
     * Returns the AdSettings instance, while getSettings below returns the AdRegistry.
     */
    public static AdSettings getRegistry() {
        return INSTANCE.settings;
    }
    
    public static AdRegistry getSettings() {
        return INSTANCE.registry;
    }
    
    public static AdConfig getConfig() {
        return INSTANCE.config;
    }
    
    public static String getToken() {
        return INSTANCE.token;
    }
    
    public static Random getRandom() {
        return INSTANCE.random;
    }
}
