/*
 * Parcelable sign-in result with a version code, a status code and an optional resolution intent,
 * written as fields 1 to 3. The no-argument constructor gives version 2, status 0 and no intent.
 */
package signin;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

public final class SignInResult
        extends e1.a_2
        implements b1.j_2 {
    public static final Parcelable.Creator<SignInResult> CREATOR = new SignInResultCreator();
    final int versionCode;
    private int statusCode;
    private Intent resolutionIntent;

    public SignInResult() {
        this(2, 0, null);
    }

    @Override
    public final Status a() {
        // Status code 0 maps to Status.C and any other code to Status.G; for example, a
        // default-constructed result gives Status.C.
        if (this.statusCode == 0) {
            return Status.C;
        }
        return Status.G;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int base = e1.c_2.a(out);
        e1.c_2.h(out, 1, this.versionCode);
        e1.c_2.h(out, 2, this.statusCode);
        e1.c_2.l(out, 3, this.resolutionIntent, flags, false);
        e1.c_2.b(out, base);
    }

    SignInResult(int versionCode, int statusCode, Intent resolutionIntent) {
        this.versionCode = versionCode;
        this.statusCode = statusCode;
        this.resolutionIntent = resolutionIntent;
    }
}
