/*
 * Client-side proxy for the sign-in service interface named in its constructor.
 */
package signin;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class SignInServiceProxy
        extends n1.a_2
        implements IInterface {
    SignInServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.signin.internal.ISignInService");
    }

    public final void authenticate(AccountResponse request, SignInCallbacks callback) throws RemoteException {
        Parcel data = this.r0();
        // The request goes into the parcel before the callback, so whoever reads it has to take
        // them in that order.
        n1.c_2.b(data, request);
        n1.c_2.c(data, callback);
        this.E0(12, data);
    }
}
