package app.loader;

import app.content.Loader;

/**
 * Receives a loader's results and its reset.
 */
public interface LoaderCallbacks {
    void onLoadFinished(Loader loader, Object data);

    void onLoaderReset(Loader loader);
}
