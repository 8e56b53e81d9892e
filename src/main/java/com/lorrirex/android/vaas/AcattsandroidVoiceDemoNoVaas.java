/*
 * Shows one voice's details, taken from the launching Intent, and lets the user buy, download or
 * reinstall it. A click on the voice area goes to startPurchase. When the rights extra is "1" or
 * "2", startPurchase starts a download straight away; otherwise it launches the billing flow with
 * the first entry of skuDetailsList. Billing results come back to onPurchasesUpdated, which checks
 * each purchase locally and then with the store's verifypurchase endpoint before acknowledging it
 * or registering the voice. Download results come back to onDownloadStatus, which registers the
 * voice, rebuilds files under the acapelavoices folder, flags a voice list refresh and calls
 * finishDownload. onCreate must run first, because it builds billingClient and installer and fills
 * the voice fields that every other method reads.
 */
package com.lorrirex.android.vaas;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.PathHelpers;
import androidx.appcompat.app.PlayIconHandler;
import androidx.core.app.h_2;
import androidx.fragment.app.PathJoiner;

import app.tasks.DispatchRunnable;
import app.tasks.DownloadProgressRunnable;

import app.billing.DemoClickListener;
import app.billing.BillingListener;
import app.billing.VoiceActivationTask;
import app.billing.DispatchTask;

import settingsui.StatusBarPaddingListener;

import app.voice.DownloadCallback;
import app.voice.VoiceDownloader;

import broadcast.BroadcastHelper;

import voice.VoiceApi;

import garmedor.util.AppUtils;

import app.tts.util.VoiceUtils;

import app.quarivo.DicoFiles;

import com.lorrirex.android.acapelavoices;
import com.lorrirex.android.popupwindows.AlertMessage;
import com.lorrirex.android.tts.R;
import com.lorrirex.android.voicemanager.AcattsandroidVoiceManager;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.n_2;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for download callbacks, TextToSpeech init, view clicks and
 * billing purchase updates, so every one of these callbacks lands on this instance.
 */
public class AcattsandroidVoiceDemoNoVaas extends Activity implements DownloadCallback, TextToSpeech.OnInitListener, View.OnClickListener, PurchasesUpdatedListener {

    /**
     * Both are filled in onCreate. accountId comes from the ACA_ACCOUNT_ID preference and is null
     * when that key was never stored. deviceId comes from Settings.Secure ANDROID_ID. Both are
     * passed to the VoiceDownloader, and accountId also goes into the nonce request, the googleid
     * field and the sign string.
     */
    public static String accountId = "";
    public static String deviceId = "";
    /**
     * Created at the end of onCreate from the account, the device and the storage folder.
     * startDownload calls its download, onDownloadStatus calls its startRequest, and
     * onPurchasesUpdated registers voices through its request.
     */
    public VoiceDownloader installer;


    /**
     * Voice attributes copied from Intent extras in onCreate. rights and status are compared with
     * "1" and "2" to pick the screen text and to decide whether a click buys or downloads. voiceId
     * and format drive the download.
     */
    public String name;
    public String voiceId;
    public String lang;
    public String price;
    public String rights;
    public String status;
    public String format;
    /**
     * Starts false and is only read in this class. While it is false, startPurchase returns
     * silently for voices that must be bought, but still downloads voices whose rights are "1" or
     * "2".
     */
    public boolean billingReady = false;
    /**
     * Created anew by each startDownload call. finishDownload dismisses it, so finishDownload
     * needs a download to have been started first.
     */
    public Dialog downloadDialog;
    public ProgressBar progressBar;
    public TextView downloadStatusView;
    public Button voiceButton;
    public Button sampleButton;
    public TextView voiceNameView;
    public TextView voiceInfoView;
    public Button voiceManagerButton;
    public Button movButton;
    public Button readerButton;
    public Button editorButton;
    public Button settingsButton;
    public Button helpButton;
    public BillingClient billingClient;
    /**
     * startPurchase uses only the first element, cast to the product type, as the item to buy. A
     * null or empty list ends in the purchase error toast.
     */
    public ArrayList skuDetailsList;
    public final PlayIconHandler callback = new PlayIconHandler(this, 1);

    /**
     * Sets ACA_VOICELIST_REFRESH in the ACA_UNIQUE_ID preferences file. commit writes
     * synchronously, so the flag is stored before the caller goes on to finishDownload and opens
     * the voice manager.
     */
    public static void setVoiceListRefresh(AcattsandroidVoiceDemoNoVaas instance) {
        SharedPreferences accountPrefs = instance.getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);

        SharedPreferences.Editor edtAccount = accountPrefs.edit();
        edtAccount.putBoolean("ACA_VOICELIST_REFRESH", true);
        edtAccount.commit();
    }


    /**
     * The VoiceDownloader calls this with requestType 2 for progress and 1 for the final result.
     * Progress data is handed to DownloadProgressRunnable on the UI thread. For the result, data 1
     * means success and any other value is handled as a failure. Other request types are ignored.
     */
    @Override
    public final void onDownloadStatus(int requestType, int data) {
        // Download progress
        if (requestType == 2) {
            runOnUiThread(new DownloadProgressRunnable(AcattsandroidVoiceDemoNoVaas.this, data, 1));
        }


        // Download result
        if (requestType == 1) {
            if (data == 1) // OK
            {
                AppUtils.writeLog("acapelavoices-demo-novaas",
                        "Download done : " + voiceId);


                // Registration is requested with "2" as its second argument, before any refresh
                // broadcast is sent and before the file conversions below.
                installer.startRequest(voiceId, "" + 2);

                AppUtils.writeLog("acapelavoices-demo-novaas",
                        "Voice registered : " + voiceId);

                Intent letItKnowVoicesRefresh = new Intent(
                        "com.lorrirex.android.REFRESH_ENUMERATION_NOTIFICATION");
                BroadcastHelper.getInstance(AcattsandroidVoiceDemoNoVaas.this).sendBroadcast(letItKnowVoicesRefresh);

                // VOICE MANAGEMENT AND DATA CHANGES
                {
                    // Forcing refresh of settings
                    VoiceUtils.sendForceReloadBroadcast(AcattsandroidVoiceDemoNoVaas.this);
                    // Converting downloaded ini files with new dictionary format
                    acapelavoices voicesApp = acapelavoices.instance;
                    // From Android 10 (Q) on, the base is the application's external files
                    // directory; below Q, it is the legacy storage root. The branch that does not
                    // apply yields an empty string, and PathJoiner appends /acapelavoices to the
                    // chosen base.
                    int apiLevel = Build.VERSION.SDK_INT;
                    String legacyPath = apiLevel < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
                    String filesPath = PathJoiner.join(apiLevel >= Build.VERSION_CODES.Q
                            ? PathHelpers.externalFilesDir(voicesApp, null, null) : legacyPath, "/acapelavoices");

                    File fileDir = new File(filesPath);
                    DicoFiles.convertIniFiles(fileDir);


                    SharedPreferences uniqueIdPrefs = AcattsandroidVoiceDemoNoVaas.this
                            .getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);

                    // ACA_FULL_PREPRO counts as true when it was never stored. Its value is passed
                    // to toggleBnxComments together with the acapelavoices folder, which is
                    // resolved again here by the same API-level rule.
                    boolean full_prepro = uniqueIdPrefs.getBoolean(
                            "ACA_FULL_PREPRO", true);
                    acapelavoices voicesAppForComments = acapelavoices.instance;
                    String legacyCommentsPath = apiLevel < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
                    String commentsPath = PathJoiner.join(apiLevel >= Build.VERSION_CODES.Q
                            ? PathHelpers.externalFilesDir(voicesAppForComments, null, null) : legacyCommentsPath, "/acapelavoices");
                    VoiceUtils.toggleBnxComments(new File(commentsPath),
                            full_prepro);

                    // letting the manager know voices have changed
                    setVoiceListRefresh(AcattsandroidVoiceDemoNoVaas.this);
                }
                // On success, finishDownload closes the dialog, brings the voice manager to the
                // front, shows the installed message and finishes this activity.
                finishDownload(true, getString(R.string.voice_installed_message));
            } else {
                AppUtils.writeLog("acapelavoices-demo-novaas",
                        "Download failed : " + voiceId);

                // On failure, the dialog closes and the error message shows, but this activity is
                // not finished.
                finishDownload(false, getString(R.string.voice_download_error));
            }

        }
    }


    /**
     * The response code comes from billingResult.a. Code 7 tries to register the voice at once.
     * Code 0 walks the purchase list, skipping pending entries, verifying each one and then either
     * acknowledging it or registering the voice. Every other code is only logged.
     */
    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List list) {
        int responseCode = billingResult.a;
        AppUtils.writeLog("acapelavoices-demo-novaas",
                "onPurchasesUpdated result : " + responseCode);

        // 7: item already owned
        if (responseCode == 7) {
            AppUtils.writeLog("acapelavoices-demo-novaas",
                    "Item already owned : " + voiceId);
        }
        // 0: ok
        if (responseCode == 0) {
            AppUtils.writeLog("acapelavoices-demo-novaas",
                    "Purchased ok : " + voiceId);

        }
        if (responseCode == 7) {
            // With "1" as the second argument, a result of 0 is treated as success and posts
            // VoiceActivationTask with 0 to the UI thread. Any other result shows a centered
            // purchase error toast.
            if (installer.request.registerVoice(voiceId, "1") == 0) {
                AppUtils.writeLog("acapelavoices-demo-novaas", "Register Voice success");

                runOnUiThread(new VoiceActivationTask(AcattsandroidVoiceDemoNoVaas.this, 0));

            } else {
                AppUtils.writeLog("acapelavoices-demo-novaas", "Register Voice failed");

                // Purchase Failed
                Toast msgPurchaseFailed = Toast.makeText(getBaseContext(),
                        getString(R.string.purchase_error), Toast.LENGTH_LONG);
                msgPurchaseFailed.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                msgPurchaseFailed.show();
            }

        }

        if (responseCode == 0) {
            // A null list with an OK code is only logged. No voice is registered and no toast is
            // shown.
            if (list == null) {
                AppUtils.writeLog("acapelavoices-demo-novaas", "Purchase return null");
                AppUtils.writeLog("acapelavoices-demo-novaas", "Purchased null : " + responseCode);

            } else {

                AppUtils.writeLog("acapelavoices-demo-novaas", "Looping Purchases");

                for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {


                    Purchase purchase = (Purchase) iterator.next();


                    // Skip pending purchases (state 4)
                    if (purchase.c.optInt("purchaseState", 1) == 4) {
                        continue;
                    }

                    // Check Signature
                    {
                        AppUtils.writeLog("acapelavoices-demo-novaas", "isSignatureValid start");

                        // check signature of purchase
                        boolean isSignatureValid = true;
                        // Local check of purchase.a against purchase.b. The server round trip
                        // below runs only when this check passes, and its outcome then replaces
                        // this value.
                        isSignatureValid = VoiceUtils.verifyPurchase(purchase.a, purchase.b);

                        if (isSignatureValid == true) {
                            // ************************************************************
                            // calling verify purchase sequence
                            // ************************************************************

                            // adding additionnal data
                            JSONObject jpostdata = new JSONObject();
                            boolean bError = false;
                            String sServerResponse = null;
                            JSONObject jResp = null;

                            {


                                try {
                                    // //////////////////////////////
                                    // encoding into json format
                                    // //////////////////////////////
                                    String nonce = VoiceApi.getNonce(System.getProperty("lorrirex.store", "https://voices.example"),
                                            accountId);
                                    String cnonce = UUID.randomUUID().toString();

                                    jpostdata.put("data", purchase.a);
                                    jpostdata.put("signature", purchase.b);

                                    jpostdata.put("cnonce", cnonce);
                                    jpostdata.put("mapk", "APP_KEY_ID");
                                    jpostdata.put("tapk", "G");

                                    jpostdata.put("googleid", accountId);

                                    // Plain concatenation of the five parts in this order. For
                                    // example, nonce N1, cnonce C1 and account A9 give
                                    // N1C1APP_KEY_IDGA9. A null accountId is appended as the text
                                    // null.
                                    String bytesToDigest = nonce + cnonce + "APP_KEY_ID" + "G" + accountId;

                                    jpostdata.put("sign", bytesToDigest);

                                    // Send to server
                                    String serverURL = System.getProperty("lorrirex.store", "https://voices.example") + "/index/verifypurchase/";
                                    URL url;
                                    url = new URL(serverURL);

                                    // The body is written in full as UTF-8 and its stream closed
                                    // before getInputStream is called. getInputStream sends the
                                    // request and waits for the reply. An HTTP error status makes
                                    // getInputStream throw IOException, which the catch below
                                    // turns into a failed verification.
                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                    conn.setRequestMethod("POST");
                                    conn.setRequestProperty("Accept", "application/json");

                                    conn.setDoOutput(true);


                                    String jsonInputString = jpostdata.toString();

                                    try (OutputStream os = conn.getOutputStream()) {
                                        byte[] input = jsonInputString.getBytes("utf-8");
                                        os.write(input, 0, input.length);
                                    }

                                    try (BufferedReader br = new BufferedReader(
                                            new InputStreamReader(conn.getInputStream(), "utf-8"))) {
                                        StringBuilder response = new StringBuilder();
                                        String responseLine = null;
                                        // Lines are trimmed and joined without separators, so a
                                        // reply spread over several lines is parsed as one JSON
                                        // text.
                                        while ((responseLine = br.readLine()) != null) {
                                            response.append(responseLine.trim());
                                        }

                                        AppUtils.writeLog("acapelavoices-demo-novaas",
                                                "Verifypurchase : server response - "
                                                        + response.toString());

                                        sServerResponse = response.toString();

                                        jResp = new JSONObject(sServerResponse);
                                        // A missing or JSON-null status marks a server error.
                                        // Otherwise status must be a boolean or the text true or
                                        // false; any other value makes getBoolean throw
                                        // JSONException, which lands in the catch below.
                                        if (jResp.isNull("status")) {
                                            bError = true;
                                        }


                                    }

                                    // check response looks ok
                                    {


                                        // server error
                                        if (bError) {
                                            isSignatureValid = false;

                                            AppUtils.writeLog("acapelavoices-demo-novaas",
                                                    "Verifypurchase on server failed");
                                        } else {

                                            AppUtils.writeLog("acapelavoices-demo-novaas",
                                                    "Verifypurchase : server response - "
                                                            + jResp.toString());

                                            boolean bResp = jResp
                                                    .getBoolean("status");

                                            if (bResp == true) {
                                                isSignatureValid = true;

                                                AppUtils.writeLog(
                                                        "acapelavoices-demo-novaas",
                                                        "Verifypurchase on server success");

                                            } else {
                                                isSignatureValid = false;

                                                AppUtils.writeLog(
                                                        "acapelavoices-demo-novaas",
                                                        "Verifypurchase on server failed");
                                            }

                                        }


                                    }

                                } catch (UnsupportedEncodingException e) {
                                    // All three catch branches force isSignatureValid to false and
                                    // log the stack trace twice: once as a readable list and once
                                    // as the array's default string form.
                                    isSignatureValid = false;

                                    AppUtils.writeLog("acapelavoices-demo-novaas",
                                            "Verifypurchase on server error");
                                    AppUtils.writeLog("acapelavoices-demo-novaas", "" + Arrays.toString(e.getStackTrace()));
                                    AppUtils.writeLog("acapelavoices-demo-novaas", "" + e.getStackTrace());
                                } catch (IOException e) {
                                    isSignatureValid = false;

                                    AppUtils.writeLog("acapelavoices-demo-novaas",
                                            "Verifypurchase on server error");
                                    AppUtils.writeLog("acapelavoices-demo-novaas",
                                            "" + Arrays.toString(e.getStackTrace()));
                                    AppUtils.writeLog("acapelavoices-demo-novaas",
                                            "" + e.getStackTrace());
                                } catch (JSONException e) {
                                    isSignatureValid = false;

                                    AppUtils.writeLog("acapelavoices-demo-novaas",
                                            "Verifypurchase on server error");
                                    AppUtils.writeLog("acapelavoices-demo-novaas",
                                            "" + Arrays.toString(e.getStackTrace()));
                                    AppUtils.writeLog("acapelavoices-demo-novaas",
                                            "" + e.getStackTrace());
                                }

                            }

                            // ////////////////////////////////////////////////////////////
                            // end of verify purchase sequence
                            // ////////////////////////////////////////////////////////////

                            if (isSignatureValid == true) {
                                // Reached with isSignatureValid true only when both the local
                                // check and the server check passed.
                                AppUtils.writeLog("acapelavoices-demo-novaas", "Purchase signature validated");
                            }

                        } else {
                            AppUtils.writeLog("acapelavoices-demo-novaas", "Standard Verifypurchase failed");
                        }


                        // Any failed check shows a toast and returns from the whole callback, so
                        // purchases later in the list are not processed in this call.
                        if (isSignatureValid == false) {
                            AppUtils.writeLog("acapelavoices-demo-novaas", "Invalid signature on purchase.");

                            AppUtils.writeLog("acapelavoices-demo-novaas", "Purchase Voice failed");

                            // Purchase Failed
                            Toast msgPurchaseFailed = Toast.makeText(
                                    getBaseContext(), "Purchase validation failed",
                                    Toast.LENGTH_LONG);
                            msgPurchaseFailed.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            msgPurchaseFailed.show();
                            return;
                        }
                    }


                    // Acknowledge purchase
                    {
                        // acknowledged counts as true when absent, so such purchases take the
                        // register branch below. The token is read from the token field, with
                        // purchaseToken as its fallback.
                        JSONObject obj = purchase.c;
                        if (!obj.optBoolean("acknowledged", true)) {
                            String purchaseToken = obj.optString("token",
                                    obj.optString("purchaseToken"));

                            // Acknowledge the purchase if it hasn't already been
                            // acknowledged.
                            if (purchaseToken == null) {
                                throw new IllegalArgumentException(
                                        "Purchase token must be set");
                            }
                            AcknowledgePurchaseParams acknowledgeParams = new AcknowledgePurchaseParams();
                            acknowledgeParams.b = purchaseToken;

                            // This branch registers nothing itself; whatever follows the
                            // acknowledgement is up to the DispatchTask built on this activity.
                            billingClient.a(acknowledgeParams,
                                    new DispatchTask(AcattsandroidVoiceDemoNoVaas.this, 0));


                        } else {
                            AppUtils.writeLog("acapelavoices-demo-novaas",
                                    "Purchase is already acknowledge");


                            // An already acknowledged purchase registers the voice straight away,
                            // with the same "1" argument as the code 7 path, but on success it
                            // posts VoiceActivationTask with 2 instead of 0.
                            if (installer.request.registerVoice(voiceId, "1") == 0) {
                                AppUtils.writeLog("acapelavoices-demo-novaas", "Register Voice success");

                                runOnUiThread(new VoiceActivationTask(AcattsandroidVoiceDemoNoVaas.this, 2));

                            } else {
                                AppUtils.writeLog("acapelavoices-demo-novaas", "Register Voice failed");

                                // Purchase Failed
                                Toast msgPurchaseFailed = Toast.makeText(getBaseContext(),
                                        getString(R.string.purchase_error), Toast.LENGTH_LONG);
                                msgPurchaseFailed.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                msgPurchaseFailed.show();
                            }

                        }
                    }


                } // end of loop

            }
        } else {
            // Reached for every code other than 0, including 7 after its registration attempt
            // above.
            AppUtils.writeLog("acapelavoices-demo-novaas",
                    "Purchased failed or error : " + voiceId);
            AppUtils.writeLog("acapelavoices-demo-novaas", "Purchased failed or error : "
                    + responseCode);
            AppUtils.writeLog("acapelavoices-demo-novaas",
                    "Purchased failed or error : " + billingResult.toString());
        }
    }


    /**
     * rights "1" or "2" means no purchase is needed and goes straight to startDownload, even
     * before billing is ready. The rights extra must be present, because contentEquals is called
     * on it.
     */
    public final void startPurchase() {

        // Check rights
        if (rights.contentEquals("1") || rights.contentEquals("2")) {
            startDownload();
            return;
        }

        if (billingReady == false) {
            return;
        }

        AppUtils.writeLog("acapelavoices-demo-novaas", "startPurchase " + voiceId);

        if (skuDetailsList != null && skuDetailsList.size() > 0) {


            // Only the first entry of skuDetailsList is wrapped in the product list for the flow,
            // so a list with several products still offers just one. The purchase result arrives
            // later in onPurchasesUpdated.
            h_2 flowParamsBuilder = new h_2(3);
            flowParamsBuilder.e = new f_2(0);

            n_2 productDetails = (n_2) skuDetailsList.get(0);
            ArrayList productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(productDetails);
            flowParamsBuilder.d = productDetailsParamsList;


            // Build the billing params
            BillingFlowParams billingFlowParams = flowParamsBuilder.a();

            // Launch the purchase flow
            billingClient.d(this, billingFlowParams);


        } else {
            // Reached when the product list was never loaded or came back empty. The user sees the
            // same purchase error toast as for a failed registration.
            AppUtils.writeLog("acapelavoices-demo-novaas", "skuDetailsList empty");

            // Purchase Failed
            Toast msgPurchaseFailed = Toast.makeText(getBaseContext(),
                    getString(R.string.purchase_error), Toast.LENGTH_LONG);
            msgPurchaseFailed.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            msgPurchaseFailed.show();
        }


    }

    /**
     * Shared by the clickable layout, the voice name and the info text, so a tap on any of them
     * starts the buy or download path.
     */
    @Override
    public final void onClick(View view) {

        startPurchase();


    }


    /**
     * Stops with an AlertMessage when less than 300 MiB is free on external storage. Otherwise it
     * opens the progress dialog and starts the installer download, whose progress and result come
     * back through onDownloadStatus.
     */
    public final void startDownload() {

        // Get available space
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
                .getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();

        // in MiB
        long availableSpace = blockSize * availableBlocks / (1024 * 1024);

        if (availableSpace < 300) {
            Intent in = getIntent();

            // Not enough space
            Intent newlogin = new Intent(AcattsandroidVoiceDemoNoVaas.this,
                    AlertMessage.class);

            Bundle extr = new Bundle();
            extr.putString("message", getString(R.string.low_free_space));
            // justclose is passed as true, and the method returns without creating the dialog or
            // touching the installer.
            extr.putBoolean("justclose", true);
            newlogin.putExtras(extr);
            startActivity(newlogin);

            return;
        }

        downloadDialog = new Dialog(AcattsandroidVoiceDemoNoVaas.this);


        downloadDialog.setContentView(R.layout.popupdownload);


        progressBar = (ProgressBar) downloadDialog.findViewById(R.id.progressBar);


        downloadStatusView = (TextView) downloadDialog
                .findViewById(R.id.textViewDownloadStatus);
        downloadStatusView.setText(getString(R.string.contacting_server_message));
        downloadStatusView.setContentDescription(getString(R.string.contacting_server_message));
        downloadStatusView.setTextColor(Color.WHITE);
        // Back cannot close the dialog. The cancel button with its DemoClickListener is the only
        // control wired on it here.
        downloadDialog.setCancelable(false); // non backable

        downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


        progressBar.setContentDescription(getString(R.string.downloading_message));


        // Focus goes to the progress bar so that its content description is what accessibility
        // services announce first.
        progressBar.requestFocus();


        Button downloadCancelButton = (Button) downloadDialog.findViewById(R.id.nokButton);


        downloadCancelButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cross, 0, 0, 0);

        downloadCancelButton.setContentDescription(getString(R.string.cancel_button));

        downloadCancelButton.setOnClickListener(new DemoClickListener(AcattsandroidVoiceDemoNoVaas.this, 0));

        downloadDialog.show();


        AppUtils.writeLog("acapelavoices-demo-novaas",
                "Start downloading  : " + voiceId);


        // This activity was passed to VoiceDownloader as its DownloadCallback in onCreate, so
        // progress and results come back to onDownloadStatus.
        installer.download(voiceId, format);


    }


    @Override
    public final void onDestroy() {


        super.onDestroy();

    }

    /**
     * Needs downloadDialog from an earlier startDownload. On success, the voice manager is started
     * first and finish comes last, after the message runnable has been posted or run.
     */
    public final void finishDownload(boolean bSuccess, String message) {
        downloadDialog.dismiss();


        if (bSuccess == true) {

            Intent intent = new Intent();

            intent.setClass(AcattsandroidVoiceDemoNoVaas.this, AcattsandroidVoiceManager.class);
            // REORDER_TO_FRONT brings an existing voice manager activity forward in the task
            // instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }


        runOnUiThread(new DispatchRunnable(AcattsandroidVoiceDemoNoVaas.this, message, 6, false));


        if (bSuccess == true) {
            finish();
        }
    }

    /**
     * A failed TextToSpeech init is only logged; success needs no action here.
     */
    @Override
    public final void onInit(int initStatus) {
        if (initStatus != TextToSpeech.SUCCESS) {
            AppUtils.writeLog("acapelavoices-demo-novaas",
                    "TTS Initialization failed");
        }
    }

    /**
     * The voice extras are read before any text is built from them, and installer is created only
     * after accountId and deviceId are loaded. The billing client is built first and handed a
     * BillingListener on this activity.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // Purchases
        c_2 billingClientBuilder = new c_2(AcattsandroidVoiceDemoNoVaas.this);
        billingClientBuilder.a = new f_2(2);
        // This activity implements PurchasesUpdatedListener and is stored in the builder here,
        // next to the context.
        billingClientBuilder.c = AcattsandroidVoiceDemoNoVaas.this;

        billingClient = billingClientBuilder.a();
        billingClient.f(new BillingListener(this));


        Intent intent = getIntent();


        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.voicedemonovaas);


        AppUtils.setStatusBarStyle(AcattsandroidVoiceDemoNoVaas.this, getWindow());
        findViewById(R.id.linearLayoutMain).setOnApplyWindowInsetsListener(new StatusBarPaddingListener(1));

        // Dark status bar icons
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);


        LinearLayout mainClickableLayout = (LinearLayout) findViewById(R.id.LinearLayoutClickable);
        mainClickableLayout.setOnClickListener(this);


        name = intent.getStringExtra("name");
        voiceId = intent.getStringExtra("id");
        lang = intent.getStringExtra("lang");
        price = intent.getStringExtra("price");
        rights = intent.getStringExtra("rights");
        status = intent.getStringExtra("status");
        String samples = intent.getStringExtra("samples");
        format = intent.getStringExtra("format");


        // Buttons behaviors
        voiceButton = (Button) findViewById(R.id.voiceButton);
        voiceButton.setOnClickListener(new DemoClickListener(AcattsandroidVoiceDemoNoVaas.this, 2));

        sampleButton = (Button) findViewById(R.id.sampleButton);
        sampleButton.setOnClickListener(new DemoClickListener(AcattsandroidVoiceDemoNoVaas.this, 2));
        sampleButton.setVisibility(View.GONE);
        sampleButton.setContentDescription(getString(R.string.voice_listen_click_message));

        voiceInfoView = (TextView) findViewById(R.id.textViewVoiceInfo);


        // Spoken description built up by the branches below and then set on the name, info and
        // clickable layout views. Example: with rights "1" it reads the name and language, then
        // the not-installed status and the install hint.
        String sButtonDescription = name + " (" + VoiceUtils.getLocalizedLanguageName(this, lang) + ").";


        // rights "1" means not installed, "2" means installed with a status to report, and
        // anything else means the voice must be bought, which also shows the sample button and the
        // price.
        if (rights.contentEquals("1")) {

            voiceButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.downloadwhite, 0, 0, 0);
            voiceInfoView.setText(getString(R.string.voice_not_installed_status) + "\n" + getString(R.string.voice_download_install_click_message));

            sButtonDescription += getString(R.string.voice_not_installed_status) + ". " + getString(R.string.voice_download_install_click_message);
            voiceButton.setContentDescription(getString(R.string.voice_download_install_click_message));


        } else if (rights.contentEquals("2")) {
            voiceButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.downloadwhite, 0, 0, 0);

            // outdated
            if (status.contentEquals("2")) {
                sButtonDescription += getString(R.string.voice_outdated_status) + ". " + getString(R.string.voice_download_install_click_message);
                voiceInfoView.setText(getString(R.string.voice_outdated_status) + "\n" + getString(R.string.voice_download_install_click_message));
            }

            // newer version on server
            if (status.contentEquals("1")) {
                sButtonDescription += getString(R.string.voice_update_available_status) + ". " + getString(R.string.voice_download_install_click_message);
                voiceInfoView.setText(getString(R.string.voice_update_available_status) + "\n" + getString(R.string.voice_download_install_click_message));
            }

            voiceButton.setContentDescription(getString(R.string.voice_download_install_click_message));

        } else {
            sampleButton.setVisibility(View.VISIBLE);


            // price is shown as given in the extra, with a euro sign: for example, 2.99 becomes
            // (2.99 €).
            voiceInfoView.setText(getString(R.string.voice_buy_click_message) + " (" + price + " €)");
            voiceButton.setContentDescription(getString(R.string.buy_button));


            voiceButton.setContentDescription(getString(R.string.buy_button));


            sButtonDescription += getString(R.string.voice_buy_click_message) + " (" + price + " €)";


        }


        voiceNameView = (TextView) findViewById(R.id.textViewVoice);

        voiceNameView.setText(name + " (" + VoiceUtils.getLocalizedLanguageName(this, lang) + ")");

        voiceInfoView.setContentDescription(sButtonDescription);
        voiceNameView.setContentDescription(sButtonDescription);
        mainClickableLayout.setContentDescription(sButtonDescription);

        voiceNameView.setOnClickListener(this);
        voiceInfoView.setOnClickListener(this);


        // Reassigned on every onCreate, together with accountId just below, and read by the
        // installer and the verification code.
        deviceId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        SharedPreferences uniqueIdPrefs = getSharedPreferences(
                "ACA_UNIQUE_ID", MODE_PRIVATE);

        accountId = uniqueIdPrefs.getString(
                "ACA_ACCOUNT_ID", null);


        {
            // The two API-level conditions together cover every level, so exactly one of them
            // assigns the base before /acapelavoices is appended.
            String speechSetFolderPathString = "";
            {
                acapelavoices _instance = acapelavoices.instance;
                int vApiLevel = Build.VERSION.SDK_INT;

                if (vApiLevel < Build.VERSION_CODES.Q) {

                    speechSetFolderPathString = PathHelpers.legacyStorageRoot();
                }


                if (vApiLevel >= Build.VERSION_CODES.Q) {

                    String engineSubFolder = null;

                    speechSetFolderPathString = PathHelpers.externalFilesDir(_instance, engineSubFolder, null);
                }


                speechSetFolderPathString = PathJoiner.join(speechSetFolderPathString, "/acapelavoices");
            }
            // The constructor receives the current values of accountId and deviceId, which is why
            // it runs after they are loaded. This activity is passed both as the context and as
            // the DownloadCallback.
            installer = new VoiceDownloader(this,
                    this, accountId, deviceId, speechSetFolderPathString);
        }


        ProgressDialog dialog = new ProgressDialog(this);


        // All six menu buttons share DemoClickListener with argument 1. movButton is hidden, and
        // the reader button is drawn as checked.
        voiceManagerButton = (Button) findViewById(R.id.menubutton1);
        voiceManagerButton.setOnClickListener(new DemoClickListener(AcattsandroidVoiceDemoNoVaas.this, 1));
        voiceManagerButton.setContentDescription(getString(R.string.voicemanager_button));


        movButton = (Button) findViewById(R.id.menubutton2);
        movButton.setOnClickListener(new DemoClickListener(AcattsandroidVoiceDemoNoVaas.this, 1));
        movButton.setContentDescription(getString(R.string.mov_button));
        movButton.setVisibility(View.GONE);


        readerButton = (Button) findViewById(R.id.menubutton3);
        readerButton.setOnClickListener(new DemoClickListener(AcattsandroidVoiceDemoNoVaas.this, 1));
        readerButton.setBackgroundResource(R.drawable.btn_menu_checked);
        readerButton.setContentDescription(getString(R.string.reader_button));

        editorButton = (Button) findViewById(R.id.menubutton4);
        editorButton.setOnClickListener(new DemoClickListener(AcattsandroidVoiceDemoNoVaas.this, 1));
        editorButton.setContentDescription(getString(R.string.editor_button));


        settingsButton = (Button) findViewById(R.id.menubutton5);
        settingsButton.setOnClickListener(new DemoClickListener(AcattsandroidVoiceDemoNoVaas.this, 1));
        settingsButton.setContentDescription(getString(R.string.settings_button));


        helpButton = (Button) findViewById(R.id.menubutton6);
        helpButton.setOnClickListener(new DemoClickListener(AcattsandroidVoiceDemoNoVaas.this, 1));
        helpButton.setContentDescription(getString(R.string.help_button));


    }


}
