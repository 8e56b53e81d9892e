/*
 * Loader callbacks for SignInHubActivity. onCreateLoader builds a zbc loader from the activity and
 * every live GoogleApiClient. When loading finishes, the loaded value is ignored. The activity
 * instead returns its own stored result code and data, then closes.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.Objects;

final class zbv implements LoaderManager.LoaderCallbacks {
    final SignInHubActivity zba;

    public zbv(SignInHubActivity signInHubActivity, byte[] unused) {
        Objects.requireNonNull(signInHubActivity);
        this.zba = signInHubActivity;
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle bundle) {
        return new zbc(this.zba, GoogleApiClient.getAllClients());
    }

    @Override
    public final void onLoadFinished(Loader loader, Object result) {
        SignInHubActivity signInHubActivity = this.zba;
        // zba() and zbb() fill the result-code and data arguments of setResult, which must be set
        // before finish() for the caller to receive them.
        signInHubActivity.setResult(signInHubActivity.zba(), signInHubActivity.zbb());
        signInHubActivity.finish();
    }

    @Override
    public final void onLoaderReset(Loader loader) {
    }
}
