// Stand-in for androidx.loader.app.LoaderManagerImpl (loader AAR), for its LoaderInfo: one loader,
// its observer, and the listener link through which the loader's results reach the observer.
package androidx.loader.app;

import androidx.lifecycle.Observer;

import app.content.Loader;
import app.loader.LoaderObserver;

public class LoaderManagerImpl {
    public static class LoaderInfo implements Loader.OnLoadCompleteListener {
        public final Loader mLoader;
        public LoaderObserver mObserver;

        public LoaderInfo(Loader loader, LoaderObserver observer) {
            this.mLoader = loader;
            this.mObserver = observer;
            loader.registerListener(this);
        }

        @Override
        public void onLoadComplete(Loader loader, Object data) {
            if (mObserver != null) {
                mObserver.onChanged(data);
            }
        }

        public void removeObserver(Observer observer) {
            if (mObserver == observer) {
                mObserver = null;
            }
        }
    }
}
