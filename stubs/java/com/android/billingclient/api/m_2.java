// Stand-in for Play Billing's PurchasesUpdatedListener under its obfuscated name.
package com.android.billingclient.api;

import java.util.List;

public interface m_2 {
    void c(i result, List purchases);
}
