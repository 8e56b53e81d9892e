package app.clientlog;

import app.util.ClientInfoBase;

/**
 * Information about the client that sends a log request.
 */
public abstract class ClientInfo extends ClientInfoBase {
}
