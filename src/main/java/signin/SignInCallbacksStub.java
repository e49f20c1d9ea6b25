/*
 * Receives incoming sign-in callback transactions under the interface name passed to the
 * superclass and decodes each by its code. Only code 8 reaches a method, onResultBundle, so
 * subclasses see the result bundle and nothing else.
 */
package signin;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public abstract class SignInCallbacksStub
        extends n1.b_2
        implements SignInCallbacks {
    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    protected final boolean m2(int code, Parcel data, Parcel reply, int flags) {
        // Only code 8 is forwarded; the other calls are read from the parcel and ignored.
        switch (code) {
            case 3: {
                a1.b_2 connectionResult = n1.c_2.a(data, a1.b_2.CREATOR);
                SignInResult signInResult = n1.c_2.a(data, SignInResult.CREATOR);
                break;
            }
            case 4: {
                Status status = n1.c_2.a(data, Status.CREATOR);
                break;
            }
            case 6: {
                Status status = n1.c_2.a(data, Status.CREATOR);
                break;
            }
            case 7: {
                Status status = n1.c_2.a(data, Status.CREATOR);
                GoogleSignInAccount accountData = n1.c_2.a(data, GoogleSignInAccount.CREATOR);
                break;
            }
            case 8: {
                this.onResultBundle(n1.c_2.a(data, SignInResultBundle.CREATOR));
                break;
            }
            case 9: {
                AccountScopesResult accountScopesResult = n1.c_2.a(data, AccountScopesResult.CREATOR);
                break;
            }
            // Unknown codes return false without writing anything to reply.
            default: {
                return false;
            }
        }
        // Reached for every handled code, including those whose data is dropped, so each of them
        // is answered with a no-exception reply.
        reply.writeNoException();
        return true;
    }
}
