// Stand-in for an androidx.appcompat class name that the code uses in two roles: the licensing library's
// PreferenceObfuscator (preferences read back through the a_2 obfuscator's cipher) and the online speech
// (VaaS) demo's player holder (d_3 account id, e error state, f MediaPlayer) with its form encoder h().
package androidx.appcompat.app;

import android.content.SharedPreferences;

import com.google.android.vending.licensing.a_2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public final class x_2 {
    public Object d_3;
    public Object e;
    public Object f;
    private final SharedPreferences preferences;
    private final a_2 obfuscator;
    private SharedPreferences.Editor editor;

    public x_2(int kind) {
        this.preferences = null;
        this.obfuscator = null;
    }

    public x_2(SharedPreferences preferences, a_2 obfuscator) {
        this.preferences = preferences;
        this.obfuscator = obfuscator;
    }

    /** The value stored under key, decrypted; def when absent or unreadable (other key or device). */
    public String i(String key, String def) {
        String stored = preferences.getString(key, null);
        if (stored == null) {
            return def;
        }
        try {
            return obfuscator.unobfuscate(stored, key);
        } catch (Exception e) {
            return def;
        }
    }

    /** Stores value encrypted under key; written on commit(). */
    public void putString(String key, String value) {
        if (editor == null) {
            editor = preferences.edit();
        }
        editor.putString(key, obfuscator.obfuscate(value, key));
    }

    public void commit() {
        if (editor != null) {
            editor.commit();
            editor = null;
        }
    }

    /** The map as an application/x-www-form-urlencoded body (k1=v1&k2=v2, UTF-8). */
    public static String h(HashMap<String, String> map) throws UnsupportedEncodingException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return body.toString();
    }
}
