/*
 * Holds a metrics report's parts in settable fields; build passes all four to a new StoreSchema
 * constructor.
 */
package report;

import java.util.List;

import metrics.StoreSchema;

/**
 * Collects the parts of a client-metrics report.
 */
public final class MetricsBuilder {
    public Object window;
    public List entries;
    public Object globalMetrics;
    public String namespace;

    public StoreSchema build() {
        return new StoreSchema(window, entries, globalMetrics, namespace);
    }
}
