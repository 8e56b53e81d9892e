package app.clientlog;

/**
 * Client part of a log request sent from Android: the device details.
 */
public final class AndroidClientInfoHolder extends ClientInfoHolder {
    public final AndroidClientInfo androidClientInfo;

    public AndroidClientInfoHolder(AndroidClientInfo androidClientInfo) {
        this.androidClientInfo = androidClientInfo;
    }
}
