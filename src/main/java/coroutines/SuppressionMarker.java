package coroutines;

import contexts.EmptyContext;

/**
 * Attached as a suppressed exception to a task's failure to record the context it ran in. It has no
 * stack trace of its own.
 */
public final class SuppressionMarker extends RuntimeException {
    public SuppressionMarker() {
        super(EmptyContext.instance.toString());
    }

    @Override
    public synchronized Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
