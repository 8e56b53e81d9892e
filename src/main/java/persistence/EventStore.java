package persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.billingclient.api.f_2;

import events.LogEvent;
import events.LogEventList;
import mapping.EventRowMapper;
import metrics.DropReason;
import x1.EventBackend;

/**
 * The SQLite store of log events and of the counters of events dropped before upload.
 */
public final class EventStore implements StoreEventsSource, StoreMetricsSource {
    /**
     * Store limits: events older than maxAgeMs are dropped.
     */
    public static final class Config {
        public final long maxAgeMs;

        public Config(long maxAgeMs) {
            this.maxAgeMs = maxAgeMs;
        }
    }

    public final EventBackend schema;
    public final f_2 clock;
    public final Config config;

    public EventStore(EventBackend schema, f_2 clock, Config config) {
        this.schema = schema;
        this.clock = clock;
        this.config = config;
    }

    public SQLiteDatabase getDatabase() {
        return schema.getWritableDatabase();
    }

    /** Maps the cursor and closes it. */
    public static Object withCursor(Cursor cursor, EventRowMapper mapper) {
        try {
            return mapper.apply(cursor);
        } finally {
            cursor.close();
        }
    }

    /** Adds count to the dropped-event counter of the log source and reason. */
    public void recordDroppedEvents(int count, DropReason reason, String logSource) {
        SQLiteDatabase db = getDatabase();
        String[] args = {logSource, Integer.toString(reason.number)};
        Cursor cursor = db.rawQuery("SELECT 1 FROM log_event_dropped WHERE log_source = ? AND reason = ?", args);
        try {
            if (cursor.getCount() > 0) {
                db.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? "
                        + "WHERE log_source = ? AND reason = ?", new Object[]{count, logSource, reason.number});
            } else {
                ContentValues values = new ContentValues();
                values.put("log_source", logSource);
                values.put("reason", reason.number);
                values.put("events_dropped_count", count);
                db.insert("log_event_dropped", null, values);
            }
        } finally {
            cursor.close();
        }
    }

    /** Adds the stored events, oldest first, to the list and returns it. */
    public Iterable loadEvents(LogEventList list) {
        Cursor cursor = getDatabase().rawQuery("SELECT _id, transport_name, timestamp_ms FROM events ORDER BY _id", new String[0]);
        try {
            while (cursor.moveToNext()) {
                list.add(new LogEvent(cursor.getLong(0), cursor.getString(1), cursor.getLong(2)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
