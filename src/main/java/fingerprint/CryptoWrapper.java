/*
 * Holds one platform crypto primitive for fingerprint use: each constructor sets one field among
 * signature, cipher and mac and leaves the other two null, and FingerprintHelper's conversions
 * rely on that.
 */
package fingerprint;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public final class CryptoWrapper {

    public final Signature signature;
    public final Cipher cipher;
    public final Mac mac;

    public CryptoWrapper(Signature signature) {
        this.signature = signature;
        this.cipher = null;
        this.mac = null;
    }

    public CryptoWrapper(Mac mac) {
        this.signature = null;
        this.cipher = null;
        this.mac = mac;
    }

    public CryptoWrapper(Cipher cipher) {
        this.signature = null;
        this.cipher = cipher;
        this.mac = null;
    }
}
