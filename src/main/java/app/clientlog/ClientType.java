package app.clientlog;

/**
 * Kind of client that sends log requests.
 */
public enum ClientType {
    UNKNOWN,
    ANDROID_FIREBASE
}
