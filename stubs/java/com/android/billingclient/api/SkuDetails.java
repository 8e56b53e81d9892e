// Stand-in for Play Billing's SkuDetails (readable name; one type with n_2).
package com.android.billingclient.api;

import org.json.JSONException;

public class SkuDetails extends n_2 {
    public SkuDetails(String json) throws JSONException {
        super(json);
    }
}
