// Stand-in for Play Billing's internal purchases broadcast manager: holds the client's purchases listener (b).
package com.android.billingclient.api;

public final class BroadcastManager {
    public final m_2 b;

    public BroadcastManager(m_2 listener) {
        this.b = listener;
    }
}
