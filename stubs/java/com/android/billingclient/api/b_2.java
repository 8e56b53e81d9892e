// Stand-in for Play Billing's AcknowledgePurchaseResponseListener under its obfuscated name.
package com.android.billingclient.api;

public interface b_2 {
    void b(i result);
}
