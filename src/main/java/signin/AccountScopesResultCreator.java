/*
 * Rebuilds an AccountScopesResult by reading field headers until the end position from e1.b_2.u:
 * field 1 fills the scope list, field 2 the auth code, other numbers go to e1.b_2.t.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class AccountScopesResultCreator
        implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = e1.b_2.u(parcel);
        ArrayList<String> scopes = null;
        // Stays null when field 2 is absent, which makes the result's a() report Status.G rather
        // than Status.C.
        String authCode = null;
        while (parcel.dataPosition() < end) {
            int header = e1.b_2.o(parcel);
            switch (e1.b_2.l(header)) {
                default: {
                    e1.b_2.t(parcel, header);
                    break;
                }
                case 1: {
                    scopes = e1.b_2.h(parcel, header);
                    break;
                }
                case 2: {
                    authCode = e1.b_2.f(parcel, header);
                    break;
                }
            }
        }
        e1.b_2.k(parcel, end);
        return new AccountScopesResult(scopes, authCode);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AccountScopesResult[size];
    }
}
