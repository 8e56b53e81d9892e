// Stand-in for Play Billing's BillingClientStateListener (readable name; bridges to e_2).
package com.android.billingclient.api;

public interface BillingClientStateListener extends e_2 {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();

    @Override
    default void e(i result) {
        onBillingSetupFinished((BillingResult) result);
    }

    @Override
    default void d() {
        onBillingServiceDisconnected();
    }
}
