package app.clientlog;

/**
 * The network a log event was recorded on.
 */
public abstract class NetworkInfoHolder {
}
