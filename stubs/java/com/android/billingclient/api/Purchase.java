// Stand-in for Play Billing's Purchase (readable name; one type with k_2).
package com.android.billingclient.api;

import org.json.JSONException;

public class Purchase extends k_2 {
    public Purchase(String json, String signature) throws JSONException {
        super(json, signature);
    }
}
