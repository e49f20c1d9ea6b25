/*
 * Parcelable result carrying a list of scopes and an auth code, written as fields 1 and 2 and read
 * back by AccountScopesResultCreator.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import java.util.List;

public final class AccountScopesResult
        extends e1.a_2
        implements b1.j_2 {
    public static final Parcelable.Creator<AccountScopesResult> CREATOR = new AccountScopesResultCreator();
    private final List<String> scopes;
    private final String authCode;

    public AccountScopesResult(List<String> scopes, String authCode) {
        this.scopes = scopes;
        this.authCode = authCode;
    }

    /**
     * The status depends only on authCode: non-null gives Status.C, null gives Status.G; the
     * scopes list is not consulted.
     */
    @Override
    public final Status a() {
        if (this.authCode != null) {
            return Status.C;
        }
        return Status.G;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int base = e1.c_2.a(out);
        e1.c_2.o(out, 1, this.scopes, false);
        e1.c_2.m(out, 2, this.authCode, false);
        e1.c_2.b(out, base);
    }
}
