package metrics;

import java.util.List;

/**
 * Client metrics read from the store: the counters of dropped events per log source.
 */
public final class StoreSchema {
    /** Count of a counter that has no row yet. */
    public static int defaultValue = 0;

    public final Object window;
    public final List entries;
    public final Object globalMetrics;
    public final String namespace;

    public StoreSchema(Object window, List entries, Object globalMetrics, String namespace) {
        this.window = window;
        this.entries = entries;
        this.globalMetrics = globalMetrics;
        this.namespace = namespace;
    }
}
