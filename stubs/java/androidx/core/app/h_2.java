// Stand-in for an obfuscated androidx.core.app class name that the code uses in four roles (voice-folder
// scanner, Play Billing flow-params builder, billing state, datatransport backend factory provider).
package androidx.core.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.billingclient.api.g_2;
import com.google.android.datatransport.cct.CctBackendFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Stand-in for a merged (obfuscated) class that plays four unrelated roles, chosen by constructor:
 * 1. new h_2(): voice-folder scanner; e(File) fills d with the installed voice code names
 *    ("lang-COUNTRY-Name", from the "lang-COUNTRY-Name.ini" files in the voice folders), e holds
 *    the unavailable ones.
 * 2. new h_2(3): Play Billing BillingFlowParams.Builder; d = product details list,
 *    a() builds the g_2 (BillingFlowParams).
 * 3. new h_2(9): billing state; d = the billing client, e = owned product ids.
 * 4. new h_2(Context): datatransport backend factory provider; b(name) gives the CctBackendFactory
 *    declared for that backend name in the manifest's TransportBackendDiscovery service meta-data.
 */
public class h_2 {
    public Object d;
    public Object e;
    final Context context;

    public h_2() {
        this.context = null;
        this.d = new ArrayList<String>();
        this.e = new ArrayList<String>();
    }

    public h_2(int kind) {
        this.context = null;
    }

    public h_2(Context context) {
        this.context = context;
    }

    /** Scans the voice folders under voicesDir and their sub-folders for "lang-COUNTRY-Name.ini" files. */
    public void e(File voicesDir) throws IOException {
        File[] folders = voicesDir.listFiles();
        if (folders == null) {
            throw new IOException("cannot read voices folder " + voicesDir);
        }
        ArrayList<String> found = (ArrayList<String>) d;
        for (File folder : folders) {
            scan(folder, 1, found);
        }
        Collections.sort(found);
    }

    private static void scan(File file, int depth, ArrayList<String> found) {
        if (file.isDirectory()) {
            File[] files = depth <= 2 ? file.listFiles() : null;
            if (files != null) {
                for (File f : files) {
                    scan(f, depth + 1, found);
                }
            }
            return;
        }
        String name = file.getName();
        if (depth > 1 && name.toLowerCase().endsWith(".ini")) {
            String voice = name.substring(0, name.length() - 4);
            if (voice.split("-").length == 3 && !found.contains(voice)) {
                found.add(voice);
            }
        }
    }

    /** Builds the purchase flow params from the product details list d. */
    public g_2 a() {
        g_2 params = new g_2();
        params.d = (ArrayList) d;
        return params;
    }

    /** The backend factory registered as meta-data "backend:&lt;class&gt;" = name, or null. */
    public CctBackendFactory b(String name) {
        try {
            ServiceInfo info = context.getPackageManager().getServiceInfo(
                    new ComponentName(context, "com.google.android.datatransport.runtime.backends.TransportBackendDiscovery"),
                    PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta == null) {
                return null;
            }
            for (String key : meta.keySet()) {
                if (key.startsWith("backend:") && name.equals(String.valueOf(meta.get(key)))) {
                    return (CctBackendFactory) Class.forName(key.substring("backend:".length()))
                            .getDeclaredConstructor().newInstance();
                }
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException | ClassCastException ex) {
            return null;
        }
        return null;
    }
}
