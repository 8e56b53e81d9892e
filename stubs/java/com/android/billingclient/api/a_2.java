// Stand-in for Play Billing's AcknowledgePurchaseParams under its obfuscated name.
package com.android.billingclient.api;

public class a_2 extends AcknowledgePurchaseParams {
}
