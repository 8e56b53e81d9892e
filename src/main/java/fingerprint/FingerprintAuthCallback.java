/*
 * Receives fingerprint authentication events from FingerprintManager. On success it takes the
 * CryptoObject from the result through FingerprintHelper.getCryptoObject and turns it into a
 * CryptoWrapper with toCryptoWrapper, which gives null when the result carries no crypto.
 */
package fingerprint;

import android.hardware.fingerprint.FingerprintManager;

public final class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {

    @Override
    public final void onAuthenticationError(int errMsgId, CharSequence errString) {
        throw null;
    }

    @Override
    public final void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        throw null;
    }

    @Override
    public final void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        FingerprintHelper.toCryptoWrapper(FingerprintHelper.getCryptoObject(result));
        throw null;
    }

    @Override
    public final void onAuthenticationFailed() {
        throw null;
    }
}
