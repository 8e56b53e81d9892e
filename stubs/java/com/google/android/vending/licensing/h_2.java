// Stand-in for the licensing library's ServerManagedPolicy (obfuscated name h_2). StartupTask
// reads its fields back from the obfuscated preference store g; processServerResponse records a
// licence server answer in that store the same way.
package com.google.android.vending.licensing;

import androidx.appcompat.app.x_2;

public final class h_2 {
    /** Server answers: refused, and "no answer yet, retry" (the default of lastResponse). */
    public static final int NOT_LICENSED = 561;
    public static final int RETRY = 291;

    /** validityTimestamp */
    public long a;
    /** retryUntil */
    public long b;
    /** maxRetries */
    public long c;
    /** retryCount */
    public long d;
    /** lastResponseTime */
    public long e;
    /** lastResponse */
    public int f = RETRY;
    /** The preference store the fields are kept in. */
    public x_2 g;

    /**
     * Keeps a server answer in the fields and the store: a refusal clears the validity and retry
     * limits and the retry count.
     */
    public void processServerResponse(int response) {
        if (response == NOT_LICENSED) {
            a = 0L;
            b = 0L;
            c = 0L;
            d = 0L;
        }
        e = System.currentTimeMillis();
        f = response;
        g.putString("lastResponse", Integer.toString(f));
        g.putString("validityTimestamp", Long.toString(a));
        g.putString("retryUntil", Long.toString(b));
        g.putString("maxRetries", Long.toString(c));
        g.putString("retryCount", Long.toString(d));
        g.commit();
    }
}
