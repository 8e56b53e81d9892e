// Stand-in for Play Billing's BillingFlowParams: the product details to buy (d), as
// androidx.core.app.h_2 (the flow-params builder) collects them.
package com.android.billingclient.api;

import java.util.ArrayList;

public class BillingFlowParams {
    public ArrayList d;
}
