package scheduling;

/**
 * Work on the event store after a metrics upload.
 */
public final class StoreTask {
    public final Object eventStore;

    public StoreTask(Object eventStore) {
        this.eventStore = eventStore;
    }
}
