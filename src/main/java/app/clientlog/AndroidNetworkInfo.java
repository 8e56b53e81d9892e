package app.clientlog;

/**
 * Network of an Android device: the ConnectivityManager type and the mobile subtype.
 */
public final class AndroidNetworkInfo extends NetworkInfoHolder {
    public final Integer networkType;
    public final Integer mobileSubtype;

    public AndroidNetworkInfo(Integer networkType, Integer mobileSubtype) {
        this.networkType = networkType;
        this.mobileSubtype = mobileSubtype;
    }
}
