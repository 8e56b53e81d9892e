// Stand-in for Play Billing's BillingResult under its obfuscated name (response code and debug message).
package com.android.billingclient.api;

public class i {
    /** Response code: 0 OK, 1 user canceled, 5 developer error, 7 already owned, 8 not owned, -1 disconnected, -3 timeout. */
    public int a;
    public String b;

    public i(int code, String debugMessage) {
        this.a = code;
        this.b = debugMessage;
    }

    @Override
    public String toString() {
        return "Response Code: " + a + ", Debug Message: " + b;
    }
}
