// Stand-in for Play services' sign-out loader: a loader over the API clients that exist when it is made.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import androidx.loader.content.Loader;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Set;

public class zbc extends Loader<Void> {
    public final Set<GoogleApiClient> clients;

    public zbc(Context context, Set<GoogleApiClient> clients) {
        super(context);
        this.clients = clients;
    }
}
