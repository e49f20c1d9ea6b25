/*
 * Unchecked fragment exception that records the fragment's previous ID and names the fragment and
 * that ID in its message.
 */
package fragment.error;

import androidx.fragment.app.Fragment;

public final class FragmentReuseException extends FragmentException {
    /**
     * Stored exactly as given; null is accepted and prints as null.
     */
    private final String previousFragmentId;

    public FragmentReuseException(Fragment fragment, String previousFragmentId) {
        super(fragment, "Attempting to reuse fragment " + fragment + " with previous ID " + previousFragmentId);
        this.previousFragmentId = previousFragmentId;
    }
}
