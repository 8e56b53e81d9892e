// Stand-in for Play Billing's BillingClientStateListener under its obfuscated name.
package com.android.billingclient.api;

public interface e_2 {
    /** Setup finished. */
    void e(i result);

    /** Service disconnected. */
    void d();
}
