package app.startup;

import java.util.concurrent.CompletableFuture;

/**
 * A future whose outcome is watched by StartupTask 0 once it is done.
 */
public class TrackedFuture<V> extends CompletableFuture<V> {
}
