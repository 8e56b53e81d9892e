// Stand-in for Play Billing's Purchase under its obfuscated name: the original JSON (a), its signature (b),
// the parsed JSON (c: productId(s), purchaseState, purchaseToken, acknowledged).
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class k_2 {
    public final String a;
    public final String b;
    public final JSONObject c;

    public k_2(String json, String signature) throws JSONException {
        this.a = json;
        this.b = signature;
        this.c = new JSONObject(json);
    }

    /** The product ids of this purchase. */
    public ArrayList<String> a() {
        ArrayList<String> ids = new ArrayList<>();
        JSONArray many = c.optJSONArray("productIds");
        if (many != null) {
            for (int n = 0; n < many.length(); n++) {
                ids.add(many.optString(n));
            }
        } else if (c.has("productId")) {
            ids.add(c.optString("productId"));
        }
        return ids;
    }
}
