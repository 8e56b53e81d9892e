// Stand-in for Play Billing's AcknowledgePurchaseParams (the purchase token to acknowledge).
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    public String b;
}
