package persistence;

/**
 * A store that keeps counters of dropped events.
 */
public interface StoreMetricsSource {
}
