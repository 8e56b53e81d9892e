package synchronization;

/**
 * A unit of work run inside the store's critical section; returns its result.
 */
public interface ResultCallback {
    Object execute();
}
