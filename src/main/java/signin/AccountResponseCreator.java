/*
 * Rebuilds an AccountResponse by looping up to the end position from e1.b_2.u, reading each field
 * header and switching on its number: 1 is the version code, 2 the account. Any other number goes
 * to e1.b_2.t. Fields that never appear keep their defaults, 0 and null. newArray supplies typed
 * arrays of the requested size.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import d1.G_2;

public final class AccountResponseCreator
        implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int header;
        int end = e1.b_2.u(parcel);
        G_2 account = null;
        int versionCode = 0;
        while (parcel.dataPosition() < end) {
            header = e1.b_2.o(parcel);
            switch (e1.b_2.l(header)) {
                default: {
                    e1.b_2.t(parcel, header);
                    break;
                }
                case 1: {
                    versionCode = e1.b_2.q(parcel, header);
                    break;
                }
                case 2: {
                    account = e1.b_2.e(parcel, header, G_2.CREATOR);
                    break;
                }
            }
        }
        e1.b_2.k(parcel, end);
        return new AccountResponse(versionCode, account);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AccountResponse[size];
    }
}
