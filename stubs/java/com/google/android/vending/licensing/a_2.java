// Stand-in for the licensing library's AESObfuscator (obfuscated name a_2). StartupTask builds the
// two ciphers (AES/CBC, fixed IV c) from the package name and ANDROID_ID; the preference store
// (androidx.appcompat.app.x_2) uses obfuscate/unobfuscate to keep the policy values unreadable.
package com.google.android.vending.licensing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

public final class a_2 {
    /** Encrypting cipher (mode 1), set by StartupTask. */
    public Cipher a;
    /** Decrypting cipher (mode 2), set by StartupTask. */
    public Cipher b;
    /** The fixed 16-byte IV both ciphers use. */
    public static byte[] c = {
            17, -42, 63, 5, -120, 44, 91, -7, 38, -66, 102, 29, -13, 77, -101, 54};

    private static final String HEADER = "lorrirex.licensing.a_2|";

    /** Encrypts the value bound to its key, as Base64 text. */
    public String obfuscate(String original, String key) {
        if (original == null) {
            return null;
        }
        try {
            byte[] plain = (HEADER + key + original).getBytes(StandardCharsets.UTF_8);
            return Base64.encodeToString(a.doFinal(plain), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException("Invalid environment", e);
        }
    }

    /**
     * Decrypts a value written by obfuscate under the same key; throws when it was written under
     * another key or with another cipher key (another device).
     */
    public String unobfuscate(String obfuscated, String key) throws Exception {
        if (obfuscated == null) {
            return null;
        }
        String plain = new String(b.doFinal(Base64.decode(obfuscated, Base64.DEFAULT)), StandardCharsets.UTF_8);
        if (!plain.startsWith(HEADER + key)) {
            throw new Exception("Header not found (invalid data or key): " + obfuscated);
        }
        return plain.substring(HEADER.length() + key.length());
    }
}
