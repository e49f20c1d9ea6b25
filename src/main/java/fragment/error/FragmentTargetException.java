/*
 * Abstract layer grouping the target-fragment exceptions; it adds no state of its own.
 */
package fragment.error;

import androidx.fragment.app.Fragment;

public abstract class FragmentTargetException extends FragmentException {
    public FragmentTargetException(Fragment fragment, String message) {
        super(fragment, message);
    }
}
