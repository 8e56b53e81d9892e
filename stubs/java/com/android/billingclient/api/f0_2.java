// Stand-in for Play Billing's table of fixed results under its obfuscated name (m: service timeout).
package com.android.billingclient.api;

public final class f0_2 {
    public static final BillingResult m = new BillingResult(-3, "Timeout communicating with service.");
}
