// Stand-in for Play Billing's BillingClient (readable name; d_2 is the one implementation).
package com.android.billingclient.api;

import android.app.Activity;

public abstract class BillingClient {
    /**
     * Set only by tests: when true, a launched purchase flow ends as bought (an unsigned purchase).
     * Otherwise every flow ends as cancelled by the user.
     */
    public static boolean paid = false;

    /** startConnection */
    public abstract void f(e_2 listener);

    public abstract void querySkuDetailsAsync(o_2 params, SkuDetailsResponseListener listener);

    /** launchBillingFlow */
    public abstract BillingResult d(Activity activity, BillingFlowParams params);

    /** acknowledgePurchase */
    public abstract void a(AcknowledgePurchaseParams params, b_2 listener);
}
