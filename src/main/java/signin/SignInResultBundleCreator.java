/*
 * Reads a SignInResultBundle back from a parcel: it loops from the current position to the end
 * given by e1.b_2.u, takes each field header and switches on its number to fill the version code
 * (1), connection result (2) or extras (3). Any other number goes to e1.b_2.t. Fields that never
 * appear keep 0 or null, so the bundle's getters can return null.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import d1.I_2;

public final class SignInResultBundleCreator
        implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int header;
        int end = e1.b_2.u(parcel);
        a1.b_2 connectionResult = null;
        I_2 extras = null;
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
                    connectionResult = e1.b_2.e(parcel, header, a1.b_2.CREATOR);
                    break;
                }
                case 3: {
                    extras = e1.b_2.e(parcel, header, I_2.CREATOR);
                    break;
                }
            }
        }
        e1.b_2.k(parcel, end);
        return new SignInResultBundle(versionCode, connectionResult, extras);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SignInResultBundle[size];
    }
}
