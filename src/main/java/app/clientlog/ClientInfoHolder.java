package app.clientlog;

/**
 * The client part of a log request.
 */
public abstract class ClientInfoHolder {
}
