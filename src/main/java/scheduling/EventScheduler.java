package scheduling;

import events.LogEvent;

/**
 * Schedules the upload of a stored event.
 */
public interface EventScheduler {
    void schedule(LogEvent event, int attempt, boolean force);
}
