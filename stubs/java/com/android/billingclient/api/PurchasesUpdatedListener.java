// Stand-in for Play Billing's PurchasesUpdatedListener (readable name; bridges to m_2).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener extends m_2 {
    void onPurchasesUpdated(BillingResult result, List purchases);

    @Override
    default void c(i result, List purchases) {
        onPurchasesUpdated((BillingResult) result, purchases);
    }
}
