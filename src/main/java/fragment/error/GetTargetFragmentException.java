/*
 * Unchecked target exception whose message names only the fragment; it stores nothing beyond the
 * base class's fragment.
 */
package fragment.error;

import androidx.fragment.app.Fragment;

public final class GetTargetFragmentException extends FragmentTargetException {
    public GetTargetFragmentException(Fragment fragment) {
        super(fragment, "Attempting to get target fragment from fragment " + fragment);
    }
}
