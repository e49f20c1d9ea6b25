/*
 * Target-fragment exception that records the fragment, the proposed target and the request code,
 * and names all three in its message.
 */
package fragment.error;

import androidx.fragment.app.Fragment;

public final class SetTargetFragmentException extends FragmentTargetException {
    private final Fragment targetFragment;
    private final int requestCode;

    /**
     * Any int request code is accepted as is and printed in decimal.
     */
    public SetTargetFragmentException(Fragment fragment, Fragment targetFragment, int requestCode) {
        super(fragment, "Attempting to set target fragment " + targetFragment + " with request code " + requestCode + " for fragment " + fragment);
        this.targetFragment = targetFragment;
        this.requestCode = requestCode;
    }
}
