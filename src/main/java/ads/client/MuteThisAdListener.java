/*
 * Binder-capable interface declaring one no-argument callback, onMuteThisAd.
 */
package ads.client;

import android.os.IInterface;

public interface MuteThisAdListener extends IInterface {
    void onMuteThisAd();
}
