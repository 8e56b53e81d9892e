package app.loader;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.LifecycleOwner;

/**
 * The loaders of one owner: the owner and the LoaderViewModel kept in its view-model store, so the
 * loaders live as long as the store and are torn down when it is cleared.
 */
public final class LoaderHolder {
    static final String KEY = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + LoaderViewModel.class.getCanonicalName();

    public final LifecycleOwner owner;
    public final LoaderViewModel viewModel;

    public LoaderHolder(LifecycleOwner owner, ViewModelStore store) {
        this.owner = owner;
        LoaderViewModel model = (LoaderViewModel) store.get(KEY);
        if (model == null) {
            model = new LoaderViewModel();
            store.put(KEY, model);
        }
        this.viewModel = model;
    }
}
