// Stand-in for Play services' Api: a named API and the key of its client.
package com.google.android.gms.common.api;

public class Api {
    /** Key under which a GoogleApiClient holds the client of an API. */
    public static final class ClientKey {
    }

    public final String name;
    public final ClientKey key;

    public Api(String name, ClientKey key) {
        this.name = name;
        this.key = key;
    }
}
