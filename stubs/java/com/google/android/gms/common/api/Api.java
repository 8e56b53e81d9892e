// Stand-in for Play services' Api: an API and the key of its client.
package com.google.android.gms.common.api;

public class Api {
    /** Key under which a GoogleApiClient holds the client of an API. */
    public static final class ClientKey {
    }

    public final ClientKey key;

    public Api(ClientKey key) {
        this.key = key;
    }
}
