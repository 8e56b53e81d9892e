/*
 * Unchecked base exception that carries the fragment involved along with its message, for
 * subclasses to extend.
 */
package app.fragment;

import androidx.fragment.app.Fragment;

public abstract class FragmentStateException extends RuntimeException {

    public final Fragment fragment;

    public FragmentStateException(Fragment fragment, String message) {
        super(message);
        this.fragment = fragment;
    }

}
