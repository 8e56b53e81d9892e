// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (readable name; bridges to b_2).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener extends b_2 {
    void onAcknowledgePurchaseResponse(BillingResult result);

    @Override
    default void b(i result) {
        onAcknowledgePurchaseResponse((BillingResult) result);
    }
}
