package app.content;

/**
 * A source of data loaded in the background. It delivers each result to its registered listener.
 */
public class Loader {
    /**
     * Gets a loader's results.
     */
    public interface OnLoadCompleteListener {
        void onLoadComplete(Loader loader, Object data);
    }

    public OnLoadCompleteListener listener;
    public boolean abandoned;

    public void registerListener(OnLoadCompleteListener listener) {
        if (this.listener != null) {
            throw new IllegalStateException("There is already a listener registered");
        }
        this.listener = listener;
    }

    public void unregisterListener(Object listener) {
        if (this.listener == null) {
            throw new IllegalStateException("No listener register");
        }
        if (this.listener != listener) {
            throw new IllegalArgumentException("Attempting to unregister the wrong listener");
        }
        this.listener = null;
    }

    public void deliverResult(Object data) {
        if (listener != null) {
            listener.onLoadComplete(this, data);
        }
    }

    /**
     * Asks the running load to stop; false when there is nothing to cancel.
     */
    public boolean cancelLoad() {
        return onCancelLoad();
    }

    protected boolean onCancelLoad() {
        return false;
    }

    public void abandon() {
        abandoned = true;
    }

    public void reset() {
        abandoned = false;
    }
}
