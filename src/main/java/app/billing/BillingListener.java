/*
 * Once billing setup reports response code 0, it asks the activity's billing client for the
 * details of one product, the activity's voiceId, and passes a fresh listener on the same activity
 * to receive them. The details that come back are stored in the activity's skuDetailsList. Each
 * failure path, and a lost connection, only writes a log line, and no retry is made here.
 */
package app.billing;

import com.lorrirex.android.vaas.AcattsandroidVoiceDemoNoVaas;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.billingclient.api.o_2;

import java.util.ArrayList;

import garmedor.util.AppUtils;

// Sets up in-app billing and loads the details of the voice's product.
public final class BillingListener implements BillingClientStateListener, SkuDetailsResponseListener {

    /**
     * Activity whose voiceId, billingClient, skuDetailsList and billingReady fields these
     * callbacks read and write.
     */
    public final AcattsandroidVoiceDemoNoVaas activity;

    public BillingListener(AcattsandroidVoiceDemoNoVaas hostActivity) {
        this.activity = hostActivity;
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult result, ArrayList skuDetails) {

        StringBuffer message = new StringBuffer("");

        int errorCode = result.a;

        final String errorMsg;

        // A non-zero response code means the query failed, so the activity's skuDetailsList keeps
        // its earlier value.
        if (errorCode != 0) {
            errorMsg = "sku detail error : " + errorCode;
            AppUtils.writeLog("acapelavoices-demo-novaas", errorMsg);
            return;
        }

        // This is stored before the null check, so a null reply also clears any earlier list on
        // the activity.
        activity.skuDetailsList = skuDetails;

        if (skuDetails == null) {
            errorMsg = "skuDetailsList empty";
            AppUtils.writeLog("acapelavoices-demo-novaas", errorMsg);

            return;
        }

        for (SkuDetails prodInfo : (ArrayList<SkuDetails>) skuDetails) {
            String sku = prodInfo.b.optString("productId");
            String price = prodInfo.b.optString("price");
            String nl = "\n";

            String skuText = "Sku=" + sku;
            String priceText = " Price=" + price;

            message.append(skuText + priceText + nl);
        }
    }

    @Override
    public final void onBillingServiceDisconnected() {
        String errorMsg = "Inapp System : error";
        AppUtils.writeLog("acapelavoices-demo-novaas", errorMsg);
    }

    @Override
    public final void onBillingSetupFinished(BillingResult result) {

        int errorCode = result.a;

        if (errorCode == 0) {
            String text = "Inapp System : no error";
            AppUtils.writeLog("acapelavoices-demo-novaas", text);
            AcattsandroidVoiceDemoNoVaas host = this.activity;
            String voiceId = host.voiceId;
            ArrayList<String> skus = new ArrayList();
            skus.add(voiceId);

            final ArrayList skuList = new ArrayList(skus);

            BillingClient billingClient = host.billingClient;
            o_2 params = new o_2();
            params.c = skuList;
            // The reply comes later through onSkuDetailsResponse on this new instance, not through
            // the call below.
            SkuDetailsResponseListener listener = new BillingListener(host);

            billingClient.querySkuDetailsAsync(params, listener);
            // This is set as soon as the query is sent, so a true billingReady does not mean
            // skuDetailsList has been filled yet.
            host.billingReady = true;

        } else {

            final String errorMsg = "Inapp System : error";
            AppUtils.writeLog("acapelavoices-demo-novaas", errorMsg);
        }

        return;
    }

}
