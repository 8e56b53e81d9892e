/*
 * Forwards each LiveData value to the loader callbacks and remembers that at least one result
 * arrived.
 */
package app.loader;

import androidx.lifecycle.Observer;

import app.content.Loader;

public final class LoaderObserver<D> implements Observer<D> {

    public boolean loadFinished = false;
    public final LoaderCallbacks callbacks;
    public final Loader loader;

    public LoaderObserver(Loader loader, LoaderCallbacks callbacks) {
        this.loader = loader;
        this.callbacks = callbacks;
    }

    @Override
    public final void onChanged(D data) {
        // Set before the callback so LoaderViewModel.onCleared knows that onLoaderReset must
        // follow.
        loadFinished = true;
        callbacks.onLoadFinished(loader, data);
    }

    @Override
    public final String toString() {
        return callbacks.toString();
    }
}
