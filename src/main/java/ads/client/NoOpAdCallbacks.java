/*
 * Implements AdCallbacks with every setter and load method left empty except setCallbacks, which
 * stores the one piece of state, an AdCallbackSet. That set is read back through the static
 * getCallbacks accessor, and both createLoader and newLoader hand this instance to a fresh
 * ComponentLoader.
 */
package ads.client;

import ads.view.AdContainer;
import ads.view.AdSize;

import com.google.android.gms.internal.ads.Ch;
import com.google.android.gms.internal.ads.Gh;
import com.google.android.gms.internal.ads.Jh;
import com.google.android.gms.internal.ads.Kg;
import com.google.android.gms.internal.ads.Pj;
import com.google.android.gms.internal.ads.Zj;
import com.google.android.gms.internal.ads.sh;
import com.google.android.gms.internal.ads.vh;
import com.google.android.gms.internal.ads.zh;

public final class NoOpAdCallbacks extends AdCallbacks {
    
    /**
     * Null until setCallbacks runs; this is the only field any method of this class writes.
     */
    private AdCallbackSet callbacks;
    
    @Override
    public final void attachContainer(AdContainer container) {
        // operazione non utilizzata
    }
    
    @Override
    public final ComponentContext createLoader() {
        // A new ComponentLoader is built on each call, so two calls never share a loader.
        return new ComponentLoader(this, null);
    }
    
    /**
     * Static and package-private, so code in ads.client can read the stored set from a given
     * instance without a public getter; it returns null before setCallbacks has run.
     */
    static AdCallbackSet getCallbacks(NoOpAdCallbacks instance) {
        return instance.callbacks;
    }
    
    @Override
    public final void loadAd(String adUnit, Ch request, zh callback) {
        // operazione non utilizzata
    }
    
    @Override
    public final void loadCallback(Gh listener, AdRequestInfo info) {
        // operazione non utilizzata
    }
    
    /**
     * Same construction as createLoader, but public and not an override.
     */
    public final ComponentContext newLoader() {
        return new ComponentLoader(this, null);
    }
    
    @Override
    public final void setAdListener(Kg listener) {
        // operazione non utilizzata
    }
    
    @Override
    public final void setAdSize(AdSize adSize) {
        // operazione non utilizzata
    }
    
    @Override
    public final void setAppListener(Pj listener) {
        // operazione non utilizzata
    }
    
    @Override
    public final void setCallbacks(AdCallbackSet callbacks) {
        // Replaces any earlier set; passing null clears it.
        this.callbacks = callbacks;
    }
    
    @Override
    public final void setDisplayListener(Zj listener) {
        // operazione non utilizzata
    }
    
    @Override
    public final void setInitListener(Jh listener) {
        // operazione non utilizzata
    }
    
    @Override
    public final void setOptions(AdOptions options) {
        // operazione non utilizzata
    }
    
    @Override
    public final void setRewardListener(vh listener) {
        // operazione non utilizzata
    }
    
    @Override
    public final void setVideoListener(sh listener) {
        // operazione non utilizzata
    }
}
