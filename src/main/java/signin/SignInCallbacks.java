/*
 * Binder interface with one callback that receives a SignInResultBundle.
 */
package signin;

import android.os.IInterface;

public interface SignInCallbacks
        extends IInterface {
    void onResultBundle(SignInResultBundle resultBundle);
}
