// Stand-in for Play Billing's BillingResult (readable name; one type with the obfuscated i).
package com.android.billingclient.api;

public class BillingResult extends i {
    public BillingResult(int code, String debugMessage) {
        super(code, debugMessage);
    }
}
