/*
 * Robolectric test that builds a GoogleApiClient for the sign-in API, checks the intents and
 * results returned by zbd's calls, then drives SignInHubActivity's loader callbacks. The sign-in
 * intent must target SignInHubActivity, and onLoadFinished must finish the hub with the resultCode
 * and resultData set on it beforehand.
 */
package com.google.android.gms.auth.api.signin.internal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.*;
import com.google.android.gms.common.api.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SignInInternalTest {
    @Test
    public void signInCallsRunOnTheClientAndTheHubFinishes() {
        GoogleApiClient client = new GoogleApiClient(RuntimeEnvironment.getApplication(), Auth.GOOGLE_SIGN_IN_API,
                new zbe(new GoogleSignInOptions()));
        zbd api = new zbd();
        assertEquals(SignInHubActivity.class.getName(), api.getSignInIntent(client).getComponent().getClassName());
        assertNotNull(api.getSignInResultFromIntent(new Intent().putExtra("googleSignInStatus", 4)));
        assertNotNull(api.silentSignIn(client));
        assertTrue(api.revokeAccess(client) instanceof zbk);

        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class).setup().get();
        // The result is set on the hub before the callbacks run, and the asserts below require the
        // very same Intent instance to be returned as the activity result.
        hub.resultCode = Activity.RESULT_OK;
        hub.resultData = new Intent().putExtra("googleSignInStatus", 0);
        zbv callbacks = new zbv(hub, null);
        // The loader returned for id 0 must list the client built above.
        assertTrue(((zbc) callbacks.onCreateLoader(0, null)).clients.contains(client));
        callbacks.onLoadFinished(null, null);
        assertTrue(hub.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(hub).getResultCode());
        assertSame(hub.resultData, shadowOf(hub).getResultIntent());
    }
}
