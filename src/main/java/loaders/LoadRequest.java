package loaders;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One background load of a loader: whether it was cancelled, and its state (3 once its result was
 * handed back).
 */
public final class LoadRequest {
    public final AsyncLoader loader;
    public final AtomicBoolean cancelled = new AtomicBoolean();
    public volatile int state = 1;

    public LoadRequest(AsyncLoader loader) {
        this.loader = loader;
    }
}
