// Stand-in for Play Billing's SkuDetailsResponseListener under its obfuscated name.
package com.android.billingclient.api;

import java.util.ArrayList;

public interface p_2 {
    void a(i result, ArrayList details);
}
