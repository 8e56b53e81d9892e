package app.clientlog;

/**
 * A request carrying log entries to the server.
 */
public abstract class LogRequestContainer {
}
