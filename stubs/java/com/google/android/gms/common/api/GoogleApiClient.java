// Stand-in for Play services' GoogleApiClient: holds the client of each API and runs calls on it.
// Every client made is remembered for getAllClients().
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.api.internal.BaseImplementation;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleApiClient {
    private static final Set<GoogleApiClient> ALL = Collections.synchronizedSet(new LinkedHashSet<>());

    private final Context context;
    private final HashMap<Api.ClientKey, Api.AnyClient> clients = new HashMap<>();

    public GoogleApiClient(Context context, Api api, Api.AnyClient client) {
        this.context = context;
        clients.put(api.key, client);
        ALL.add(this);
    }

    public static Set<GoogleApiClient> getAllClients() {
        synchronized (ALL) {
            return new LinkedHashSet<>(ALL);
        }
    }

    public Context getContext() {
        return context;
    }

    public Api.AnyClient getClient(Api.ClientKey key) {
        Api.AnyClient client = clients.get(key);
        if (client == null) {
            throw new IllegalStateException("No client for this API");
        }
        return client;
    }

    /** Runs the call on the client of its API and returns it as the pending result. */
    public BaseImplementation.ApiMethodImpl execute(BaseImplementation.ApiMethodImpl call) {
        call.run(getClient(call.api.key));
        return call;
    }
}
