/*
 * Unchecked fragment exception that records the visibility hint being set and prints it as true or
 * false in its message.
 */
package fragment.error;

import androidx.fragment.app.Fragment;

public final class SetUserVisibleHintException extends FragmentException {
    private final boolean userVisibleHint;

    public SetUserVisibleHintException(Fragment fragment, boolean userVisibleHint) {
        super(fragment, "Attempting to set user visible hint to " + userVisibleHint + " for fragment " + fragment);
        this.userVisibleHint = userVisibleHint;
    }
}
