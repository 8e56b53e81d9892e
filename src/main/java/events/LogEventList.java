package events;

import java.util.ArrayList;

/**
 * Events loaded from the store.
 */
public final class LogEventList extends ArrayList<LogEvent> {
}
