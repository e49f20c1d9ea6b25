/*
 * Abstract unchecked base for the fragment errors: it keeps the fragment and hands the message to
 * RuntimeException.
 */
package fragment.error;

import androidx.fragment.app.Fragment;

public abstract class FragmentException extends RuntimeException {
    public final Fragment getFragment() {
        return this.fragment;
    }

    private final Fragment fragment;

    public FragmentException(Fragment fragment, String message) {
        super(message);
        this.fragment = fragment;
    }
}
