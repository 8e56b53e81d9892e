package persistence;

/**
 * A store that events can be read from.
 */
public interface StoreEventsSource {
}
