// Stand-in for androidx.loader.app.LoaderManagerImpl.LoaderInfo (loader AAR): one loader, its
// observer, and the listener link through which the loader's results reach the observer.
package androidx.loader.app;

import androidx.lifecycle.Observer;

import app.content.Loader;
import app.loader.LoaderObserver;

public class LoaderManagerImpl$LoaderInfo implements Loader.OnLoadCompleteListener {
    public final Loader l;
    public LoaderObserver n;

    public LoaderManagerImpl$LoaderInfo(Loader loader, LoaderObserver observer) {
        this.l = loader;
        this.n = observer;
        loader.registerListener(this);
    }

    @Override
    public void onLoadComplete(Loader loader, Object data) {
        if (n != null) {
            n.onChanged(data);
        }
    }

    /** Removes the observer. */
    public void h(Observer observer) {
        if (n == observer) {
            n = null;
        }
    }
}
