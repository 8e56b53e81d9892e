// Stand-in for Play Billing's SkuDetailsResponseListener (readable name; bridges to p_2).
package com.android.billingclient.api;

import java.util.ArrayList;

public interface SkuDetailsResponseListener extends p_2 {
    void onSkuDetailsResponse(BillingResult result, ArrayList details);

    @Override
    default void a(i result, ArrayList details) {
        onSkuDetailsResponse((BillingResult) result, details);
    }
}
