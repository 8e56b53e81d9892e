package scheduling;

/**
 * Reschedules the uploads of the events kept in store.
 */
public final class UploadTask {
    public final Object store;
    public final EventScheduler scheduler;

    public UploadTask(Object store, EventScheduler scheduler) {
        this.store = store;
        this.scheduler = scheduler;
    }
}
