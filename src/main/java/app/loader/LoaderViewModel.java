/*
 * Owns the loader entries of a screen and, when the ViewModel is cleared, tears each loader down
 * and empties the array.
 */
package app.loader;

import androidx.lifecycle.ViewModel;
import androidx.loader.app.LoaderManagerImpl;

import com.android.billingclient.api.f_2;

import app.collection.ValueArray;
import app.content.Loader;

public class LoaderViewModel extends ViewModel {

    public static final f_2 pool = new f_2(4);
    public boolean isStarted = false;
    public final ValueArray loaders = new ValueArray();

    @Override
    public final void onCleared() {
        // Each entry is cancelled, abandoned, detached from its observer, unregistered and reset,
        // in that order; onLoaderReset is sent only when the observer has already delivered a
        // result.
        int n = this.loaders.size;
        for (int i = 0; i < n; ++i) {
            LoaderManagerImpl.LoaderInfo loaderInfo = (LoaderManagerImpl.LoaderInfo) this.loaders.values[i];
            Loader loader = loaderInfo.mLoader;
            loader.cancelLoad();
            loader.abandon();
            LoaderObserver observer = loaderInfo.mObserver;
            if (observer != null) {
                loaderInfo.removeObserver(observer);
                if (observer.loadFinished) {
                    observer.callbacks.onLoaderReset(observer.loader);
                }
            }
            loader.unregisterListener(loaderInfo);
            loader.reset();
        }

        ValueArray loaderInfoSet = this.loaders;
        int size = loaderInfoSet.size;
        Object[] objectArray = loaderInfoSet.values;

        // Slots are nulled so the cleared entries can be collected, then size drops to zero and
        // the array is reusable.
        for (int i = 0; i < size; ++i) {
            objectArray[i] = null;
        }

        loaderInfoSet.size = 0;
    }
}
