package loaders;

import app.content.Loader;

/**
 * A loader whose loads run as LoadRequests. The result of the current request is delivered; that of a
 * cancelled or replaced request, or of an abandoned loader, goes to onCanceled.
 */
public class AsyncLoader extends Loader {
    public LoadRequest task;
    public LoadRequest cancellingTask;

    public void dispatchOnCancelled(LoadRequest request, Object data) {
        onCanceled(data);
        if (cancellingTask == request) {
            cancellingTask = null;
        }
    }

    public void dispatchOnLoadComplete(LoadRequest request, Object data) {
        if (task != request) {
            dispatchOnCancelled(request, data);
        } else if (abandoned) {
            onCanceled(data);
        } else {
            task = null;
            deliverResult(data);
        }
    }

    /** Releases a result that is not delivered. */
    protected void onCanceled(Object data) {
    }
}
