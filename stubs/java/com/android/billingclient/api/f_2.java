// Stand-in for a Play Billing internal object under its obfuscated name, used in several roles chosen by
// kind: builder option (2), flow sub-params (0), purchases listener (6), pool (4), and the wall (10) and
// uptime (9) clocks of the data transport.
package com.android.billingclient.api;

import android.os.SystemClock;
import android.util.Log;

import java.util.List;

public final class f_2 implements m_2 {
    public final int kind;

    public f_2(int kind) {
        this.kind = kind;
    }

    @Override
    public void c(i result, List purchases) {
        Log.d("BillingClient", "Purchases updated: " + result + ", " + (purchases == null ? 0 : purchases.size()));
    }

    public long getTime() {
        return kind == 9 ? SystemClock.elapsedRealtime() : System.currentTimeMillis();
    }
}
