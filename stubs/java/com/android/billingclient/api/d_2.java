// Stand-in for Play Billing's BillingClient implementation under its obfuscated name. No store behind it:
// setup succeeds, product details are made from the queried ids, and a launched purchase flow ends as
// cancelled by the user (unless a test set BillingClient.paid). Every callback is posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public final class d_2 extends BillingClient {
    /** Holds the purchases listener given to the builder. */
    public final BroadcastManager e;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** Purchases made through this client, by token, until acknowledged. */
    private final HashMap<String, Purchase> unacknowledged = new HashMap<>();
    private boolean connected;

    d_2(m_2 purchasesListener) {
        this.e = new BroadcastManager(purchasesListener);
    }

    @Override
    public void f(e_2 listener) {
        connected = true;
        BillingResult ok = new BillingResult(0, "");
        main.post(() -> listener.e(ok));
    }

    /** endConnection */
    public void b() {
        connected = false;
    }

    @Override
    public void querySkuDetailsAsync(o_2 params, SkuDetailsResponseListener listener) {
        e(params, listener);
    }

    /** querySkuDetailsAsync (obfuscated name) */
    public void e(o_2 params, p_2 listener) {
        if (!connected) {
            BillingResult disconnected = new BillingResult(-1, "Service disconnected.");
            main.post(() -> listener.a(disconnected, null));
            return;
        }
        ArrayList<SkuDetails> details = new ArrayList<>();
        try {
            for (Object id : (List) params.c) {
                if (id != null) {
                    details.add(new SkuDetails(new JSONObject().put("productId", id).put("type", "inapp")
                            .put("title", id).toString()));
                }
            }
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
        BillingResult ok = new BillingResult(0, "");
        main.post(() -> listener.a(ok, details));
    }

    @Override
    public BillingResult d(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return new BillingResult(-1, "Service disconnected.");
        }
        if (params.d == null || params.d.isEmpty()) {
            return new BillingResult(5, "Product details are required.");
        }
        String productId = ((n_2) params.d.get(0)).b.optString("productId");
        if (!paid) {
            BillingResult canceled = new BillingResult(1, "User canceled.");
            main.post(() -> e.b.c(canceled, null));
            return new BillingResult(0, "");
        }
        ArrayList<Purchase> bought = new ArrayList<>();
        try {
            String token = UUID.randomUUID().toString();
            String json = new JSONObject().put("orderId", "GPA." + token.substring(0, 8))
                    .put("packageName", activity.getPackageName()).put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", token).put("acknowledged", false).toString();
            // No key signs it: the stand-in has none.
            Purchase purchase = new Purchase(json, "");
            unacknowledged.put(token, purchase);
            bought.add(purchase);
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
        BillingResult ok = new BillingResult(0, "");
        main.post(() -> e.b.c(ok, bought));
        return ok;
    }

    @Override
    public void a(AcknowledgePurchaseParams params, b_2 listener) {
        BillingResult result;
        if (!connected) {
            result = new BillingResult(-1, "Service disconnected.");
        } else if (params.b == null) {
            result = new BillingResult(5, "Purchase token must be set.");
        } else if (unacknowledged.remove(params.b) == null) {
            result = new BillingResult(8, "Item not owned.");
        } else {
            result = new BillingResult(0, "");
        }
        main.post(() -> listener.b(result));
    }

    /** Billing log line (library internal). */
    public void t(int event, int operation, i result) {
        Log.d("BillingClient", "event " + event + " op " + operation + ": " + result);
    }

    /** Connection state change (library internal). */
    public void m(int state) {
        connected = state == 2;
    }
}
