/*
 * Parcelable holding a version code and an account, written through e1.c_2 as field 1 and field 2;
 * AccountResponseCreator reads the same field numbers back into the package-private constructor.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import d1.G_2;

public final class AccountResponse
        extends e1.a_2 {
    public static final Parcelable.Creator<AccountResponse> CREATOR = new AccountResponseCreator();
    final int versionCode;
    final G_2 account;

    AccountResponse(int versionCode, G_2 account) {
        this.versionCode = versionCode;
        this.account = account;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int base = e1.c_2.a(parcel);
        e1.c_2.h(parcel, 1, this.versionCode);
        e1.c_2.l(parcel, 2, this.account, flags, false);
        e1.c_2.b(parcel, base);
    }
}
