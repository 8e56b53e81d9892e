/*
 * Static bridge to the platform fingerprint API. Its parameters are typed Object and cast to
 * FingerprintManager types inside, so passing anything else fails with ClassCastException.
 * getFingerprintManager supplies the manager that the other methods cast. authenticate forwards a
 * CryptoObject, such as one built by toCryptoObject, and getCryptoObject with toCryptoWrapper
 * unwraps a success result. Both conversions test cipher, then signature, then mac, so a round
 * trip keeps the same primitive.
 */
package fingerprint;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;

public abstract class FingerprintHelper {

    public static boolean hasEnrolledFingerprints(Object manager) {
        FingerprintManager fingerprintManager = (FingerprintManager) manager;
        return fingerprintManager.hasEnrolledFingerprints();
    }

    public static boolean isHardwareDetected(Object manager) {
        FingerprintManager fingerprintManager = (FingerprintManager) manager;
        return fingerprintManager.isHardwareDetected();
    }

    public static void authenticate(Object manager, Object cryptoObject, CancellationSignal cancel, int flags, Object callback, Handler handler) {
        FingerprintManager fingerprintManager = (FingerprintManager) manager;
        FingerprintManager.CryptoObject crypto = (FingerprintManager.CryptoObject) cryptoObject;
        FingerprintManager.AuthenticationCallback authCallback = (FingerprintManager.AuthenticationCallback) callback;
        // All arguments pass straight to FingerprintManager.authenticate; the cancellation signal
        // lets the caller stop a scan that is still running.
        fingerprintManager.authenticate(crypto, cancel, flags, authCallback, handler);
    }

    public static FingerprintManager.CryptoObject getCryptoObject(Object result) {
        FingerprintManager.AuthenticationResult authenticationResult = (FingerprintManager.AuthenticationResult) result;
        return authenticationResult.getCryptoObject();
    }

    public static FingerprintManager getFingerprintManager(Context context) {
        // Returns null on devices without FEATURE_FINGERPRINT, so callers must null-check before
        // handing the result to the other helpers.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            return context.getSystemService(FingerprintManager.class);
        }
        return null;
    }

    public static CryptoWrapper toCryptoWrapper(Object cryptoObject) {
        FingerprintManager.CryptoObject crypto = (FingerprintManager.CryptoObject) cryptoObject;
        if (crypto == null) {
            return null;
        }
        // Cipher is tried first, then signature, then mac. The result is null when the object
        // itself is null or holds none of the three.
        if (crypto.getCipher() != null) {
            return new CryptoWrapper(crypto.getCipher());
        }
        if (crypto.getSignature() != null) {
            return new CryptoWrapper(crypto.getSignature());
        }
        if (crypto.getMac() != null) {
            return new CryptoWrapper(crypto.getMac());
        }
        return null;
    }

    public static FingerprintManager.CryptoObject toCryptoObject(CryptoWrapper crypto) {
        if (crypto == null) {
            return null;
        }
        // Uses the same cipher, signature, mac order as toCryptoWrapper. A wrapper whose fields
        // are all null, for example one built from a null Mac, yields null.
        if (crypto.cipher != null) {
            return new FingerprintManager.CryptoObject(crypto.cipher);
        }
        if (crypto.signature != null) {
            return new FingerprintManager.CryptoObject(crypto.signature);
        }
        if (crypto.mac != null) {
            return new FingerprintManager.CryptoObject(crypto.mac);
        }
        return null;
    }
}
