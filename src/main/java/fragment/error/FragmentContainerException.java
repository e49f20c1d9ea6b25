/*
 * Unchecked exception that keeps the fragment and the container it was being added to, and names
 * both in its message.
 */
package fragment.error;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public final class FragmentContainerException extends FragmentException {
    private final ViewGroup container;

    /**
     * String concatenation prints each argument's toString(), so a null fragment or container
     * prints as null.
     */
    public FragmentContainerException(Fragment fragment, ViewGroup viewGroup) {
        super(fragment, "Attempting to use <fragment> tag to add fragment " + fragment + " to container " + viewGroup);
        this.container = viewGroup;
    }
}
