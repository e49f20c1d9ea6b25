/*
 * Holds one eagerly built, process-wide instance whose three stores are all created together in
 * the constructor and exposed through static getters, so every caller of a given getter receives
 * the same store object for the life of the class loader.
 */
package ads.client;

import com.google.android.gms.internal.ads.Ye;
import com.google.android.gms.internal.ads.Ze;
import com.google.android.gms.internal.ads.ef;

public final class ComponentRegistry {
    
    private final Ye primaryStore;
    
    private static final ComponentRegistry INSTANCE = new ComponentRegistry();
    
    private final ef tertiaryStore;
    
    private final Ze secondaryStore;
    
    protected ComponentRegistry() {
        primaryStore = new Ye();
        secondaryStore = new Ze();
        tertiaryStore = new ef();
    }
    
    public static Ye getPrimaryStore() {
        return INSTANCE.primaryStore;
    }
    
    public static ef getTertiaryStore() {
        return INSTANCE.tertiaryStore;
    }
    
    public static Ze getSecondaryStore() {
        return INSTANCE.secondaryStore;
    }
}
