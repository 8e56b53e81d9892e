/*
 * Builds a LoaderHolder from a lifecycle owner that must also be a ViewModelStoreOwner, or the
 * cast throws.
 */
package app.loader;

import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.LifecycleOwner;

public abstract class LoaderHelper {

    public static LoaderHolder create(LifecycleOwner owner) {
        return new LoaderHolder(owner, ((ViewModelStoreOwner) owner).getViewModelStore());
    }
}
