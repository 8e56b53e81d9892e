package app.loader;

import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.o_2;

public abstract class LoaderHelper {

    public static LoaderHolder create(o_2 owner) {
        // The owner must also be a ViewModelStoreOwner, or this cast throws.
        return new LoaderHolder(owner, ((ViewModelStoreOwner) owner).getViewModelStore());
    }
}
