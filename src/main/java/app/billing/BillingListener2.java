/*
 * Handles the billing client's callbacks for the Vaas demo screen. When e receives a result whose
 * a field is 0, it passes a list holding only the activity's voiceId to billingClient.e, with a
 * new listener bound to the same activity, and sets the activity's busy flag. That call's result
 * arrives in a, which stores the returned list on the activity as pendingItems when the code is 0
 * and logs otherwise. VaasClickListener later reads busy and pendingItems before acting on the
 * voice button, and d only logs an error.
 */
package app.billing;

import com.lorrirex.android.vaas.AcattsandroidVoiceDemoVaas;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.i;
import com.android.billingclient.api.n_2;
import com.android.billingclient.api.o_2;
import com.android.billingclient.api.p_2;

import garmedor.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

public final class BillingListener2 implements e_2, p_2 {
    public final AcattsandroidVoiceDemoVaas demoActivity;

    public BillingListener2(AcattsandroidVoiceDemoVaas acattsandroidVoiceDemoVaas) {
        this.demoActivity = acattsandroidVoiceDemoVaas;
    }

    @Override
    public void a(i billingResult, ArrayList arrayList) {
        StringBuffer stringBuffer = new StringBuffer("");
        // Only code 0 stores the list; any other value is logged and leaves pendingItems as it
        // was.
        int i = billingResult.a;
        if (i == 0) {
            // The list is stored even when null, so a null result clears any earlier list and the
            // voice button then shows its error toast.
            this.demoActivity.pendingItems = arrayList;
            if (arrayList != null) {
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    n_2 item = (n_2) it.next();
                    stringBuffer.append("Sku=" + item.b.optString("productId") + " Price=" + item.b.optString("price") + "\n");
                }
                return;
            }
            AppUtils.writeLog("vendorvoices-demo-vaas", "skuDetailsList empty");
            return;
        }
        AppUtils.writeLog("vendorvoices-demo-vaas", "sku detail error : " + i);
    }

    @Override
    public void d() {
        AppUtils.writeLog("vendorvoices-demo-vaas", "Inapp System : error");
    }

    @Override
    public void e(i billingResult) {
        if (billingResult.a == 0) {
            AppUtils.writeLog("vendorvoices-demo-vaas", "Inapp System : no error");
            AcattsandroidVoiceDemoVaas demo = this.demoActivity;
            String str = demo.voiceId;
            ArrayList arrayList2 = new ArrayList();
            arrayList2.add(str);
            ArrayList arrayList = new ArrayList(arrayList2);
            d_2 billingClient = demo.billingClient;
            o_2 queryParams = new o_2();
            queryParams.c = arrayList;
            // The callback is a fresh BillingListener2 on the same activity, so the query's result
            // comes back through a.
            billingClient.e(queryParams, new BillingListener2(demo));
            // busy is set as soon as the query is issued, before any result arrives, so the voice
            // button can see busy while pendingItems is still null; that case ends in the error
            // toast.
            demo.busy = true;
            return;
        }
        AppUtils.writeLog("vendorvoices-demo-vaas", "Inapp System : error");
    }
}
