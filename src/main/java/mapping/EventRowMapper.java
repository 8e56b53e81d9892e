/*
 * Groups cursor rows by log source in the supplied map, then copies each group into the builder as
 * a [source, list] pair and returns the build result.
 */
package mapping;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import metrics.DropReason;
import persistence.EventStore;
import report.MetricsBuilder;

/**
 * Turns the rows (log_source, reason, events_dropped_count) into one entry per log source, each
 * holding its [reason, count] pairs, and builds the metrics report.
 */
public final class EventRowMapper {
    public final EventStore store;
    public final HashMap bySource;
    public final MetricsBuilder builder;
    public final int columns;

    public EventRowMapper(EventStore store, HashMap bySource, MetricsBuilder builder, int columns) {
        this.store = store;
        this.bySource = bySource;
        this.builder = builder;
        this.columns = columns;
    }

    public Object apply(Cursor cursor) {
        // Columns are read by position 0 to 2, so the query must select log_source, reason and the
        // count in that order.
        while (cursor.moveToNext()) {
            String logSource = cursor.getString(0);
            // Unknown reason numbers become REASON_UNKNOWN; for example, 9 maps to REASON_UNKNOWN.
            DropReason reason = DropReason.forNumber(cursor.getInt(1));
            long count = cursor.getLong(2);
            // Lists already in the map are appended to, so rows for one source, such as two
            // reasons, end up in one list.
            ArrayList list = (ArrayList) bySource.get(logSource);
            if (list == null) {
                list = new ArrayList();
                bySource.put(logSource, list);
            }
            list.add(new Object[]{reason, count});
        }
        Iterator it = bySource.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            builder.entries.add(new Object[]{entry.getKey(), entry.getValue()});
        }
        return builder.build();
    }
}
