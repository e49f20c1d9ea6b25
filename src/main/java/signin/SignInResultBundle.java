/*
 * Parcelable bundle pairing a version code with an a1.b_2 connection result and an I_2 extras
 * value, written as fields 1 to 3; SignInResultBundleCreator reads it back, and
 * SignInCallbacksStub passes it to onResultBundle for code 8.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import d1.I_2;

public final class SignInResultBundle
        extends e1.a_2 {
    public static final Parcelable.Creator<SignInResultBundle> CREATOR =
            new SignInResultBundleCreator();
    final int versionCode;
    private final a1.b_2 connectionResult;
    private final I_2 extras;

    SignInResultBundle(int versionCode, a1.b_2 connectionResult, I_2 extras) {
        this.versionCode = versionCode;
        this.connectionResult = connectionResult;
        this.extras = extras;
    }

    public final a1.b_2 getConnectionResult() {
        return this.connectionResult;
    }

    public final I_2 getExtras() {
        return this.extras;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int base = e1.c_2.a(out);
        e1.c_2.h(out, 1, this.versionCode);
        e1.c_2.l(out, 2, this.connectionResult, flags, false);
        e1.c_2.l(out, 3, this.extras, flags, false);
        e1.c_2.b(out, base);
    }
}
