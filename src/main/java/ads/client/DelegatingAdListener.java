/*
 * Forwards each ad lifecycle callback to a replaceable delegate listener. One private lock guards
 * both the swap in setDelegate and every forwarded call, so a callback sees either the old or the
 * new delegate and never a half-set field.
 */
package ads.client;

import ads.base.AdError;
import ads.base.AdListener;

public class DelegatingAdListener extends AdListener {
    
    private AdListener delegate;
    
    private final Object lock = new Object();
    
    @Override
    public final void onAdClicked() {
        // The delegate runs while the lock is held, so setDelegate blocks until an in-flight
        // callback returns.
        synchronized (lock) {
            // A null delegate, which is the starting state, silently drops the event.
            if (delegate != null) {
                delegate.onAdClicked();
            }
        }
    }
    
    @Override
    public final void onAdClosed() {
        synchronized (lock) {
            if (delegate != null) {
                delegate.onAdClosed();
            }
        }
    }
    
    @Override
    public void onAdFailedToLoad(AdError error) {
        synchronized (lock) {
            if (delegate != null) {
                delegate.onAdFailedToLoad(error);
            }
        }
    }
    
    @Override
    public final void onAdImpression() {
        synchronized (lock) {
            if (delegate != null) {
                delegate.onAdImpression();
            }
        }
    }
    
    @Override
    public void onAdLoaded() {
        synchronized (lock) {
            if (delegate != null) {
                delegate.onAdLoaded();
            }
        }
    }
    
    @Override
    public final void onAdOpened() {
        synchronized (lock) {
            if (delegate != null) {
                delegate.onAdOpened();
            }
        }
    }
    
    public final void setDelegate(AdListener listener) {
        synchronized (lock) {
            delegate = listener;
        }
    }
}
