package handlers;

import contexts.EmptyContext;

/**
 * Told about an exception that a task did not catch.
 */
public interface ExceptionHandler {
    void handleException(EmptyContext context, Throwable exception);
}
