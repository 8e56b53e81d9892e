// Stand-in for Play Billing's BillingFlowParams under its obfuscated name.
package com.android.billingclient.api;

public class g_2 extends BillingFlowParams {
}
