// Stand-in for Play Billing's product details (SkuDetails/ProductDetails) under its obfuscated name:
// the parsed details JSON (productId, type, title, price).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class n_2 {
    public final JSONObject b;

    public n_2(String json) throws JSONException {
        this.b = new JSONObject(json);
    }
}
