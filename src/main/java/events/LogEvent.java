package events;

/**
 * A stored log event: its row id, transport and time.
 */
public final class LogEvent {
    public final long id;
    public final String transportName;
    public final long timestampMs;

    public LogEvent(long id, String transportName, long timestampMs) {
        this.id = id;
        this.transportName = transportName;
        this.timestampMs = timestampMs;
    }
}
