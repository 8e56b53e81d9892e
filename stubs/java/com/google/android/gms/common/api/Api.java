// Stand-in for Play services' Api: an API, the key of its client and the client type.
package com.google.android.gms.common.api;

public class Api {
    /** The connected client of one API. */
    public interface AnyClient {
    }

    /** Key under which a GoogleApiClient holds the client of an API. */
    public static final class ClientKey {
    }

    public final ClientKey key;

    public Api(ClientKey key) {
        this.key = key;
    }
}
