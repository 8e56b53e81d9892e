/*
 * Shows a demo screen for one voice whose name, id, language, price, rights and format arrive as
 * intent extras, and lets the user play a sample text, then buy or download that voice. onCreate
 * reads the extras, wires every button to a VaasClickListener, connects billingClient and builds
 * the player and a VoiceDownloader rooted at the voices folder. startDownload checks free space,
 * shows a modal progress dialog and starts the download; onDownloadStatus then updates progress
 * and, on success, registers the voice, tells the engine to refresh and hands off to
 * showInstallResult. Purchase results come back through c, which checks each purchase locally and
 * then with the store server before passing it on to billingClient. The static savedText,
 * accountId and deviceId fields are shared by every instance of this activity.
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
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.PathHelpers;
import androidx.appcompat.app.PlayIconHandler;
import androidx.appcompat.app.x_2;
import androidx.fragment.app.PathJoiner;

import app.billing.BillingListener2;
import app.billing.DispatchTask;
import app.billing.VaasClickListener;
import app.tasks.DispatchRunnable;
import app.tasks.DownloadProgressRunnable;
import app.tts.util.VoiceUtils;
import app.quarivo.DicoFiles;
import app.voice.VoiceDownloader;
import garmedor.util.AppUtils;
import settingsui.StatusBarPaddingListener;
import voice.VoiceApi;
import broadcast.BroadcastHelper;
import app.voice.DownloadCallback;

import com.lorrirex.android.acapelavoices;
import com.lorrirex.android.popupwindows.AlertMessage;
import com.lorrirex.android.tts.R;
import com.lorrirex.android.voicemanager.AcattsandroidVoiceManager;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.k_2;
import com.android.billingclient.api.m_2;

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
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being an Activity, it implements DownloadCallback, whose onDownloadStatus receives the
 * download progress and result, and m_2, whose method c receives purchase updates.
 */
public class AcattsandroidVoiceDemoVaas extends Activity implements DownloadCallback, m_2
{
    /**
     * Log tag passed to every AppUtils.writeLog and PathHelpers.logDebug call here.
     */
    private static final String TAG = "acapelavoices-demo-vaas";

    /*
     * Layout elements
     */
    public Button speakButton;
    public Button stopButton;
    public Button readerButton;
    public Button editorButton;
    public Button voiceManagerButton;
    public Button movButton;
    public Button settingsButton;
    public Button helpButton;
    public Button voiceButton;
    public Button clearTextButton;

    public TextView voiceInfoText;
    public EditText textBox;

    /**
     * Built in onCreate with its f field set to a MediaPlayer, which onBackPressed, startDownload
     * and onDestroy cast back to stop or release playback.
     */
    public x_2 player;
    /**
     * Created in onCreate with the account id, device id and voices folder; startDownload calls
     * its download method and onDownloadStatus calls startRequest on it once a download completes.
     */
    public VoiceDownloader downloader;

    /**
     * The six voice fields are copied from the intent extras in onCreate and are not changed
     * afterwards.
     */
    public String voiceName;
    public String voiceId;
    public String voiceLang;
    public String voiceRights;
    public String voicePrice;
    /**
     * Sample text for the voice language, set in onCreate; onPause and onResume compare the text
     * box against it to tell whether the user edited the text.
     */
    public String originalText = "";
    public String voiceFormat;

    /**
     * Stays null until startDownload creates it, so showInstallResult relies on startDownload
     * having run first.
     */
    public Dialog downloadDialog;
    public ProgressBar progressBar;
    public TextView statusText;

    /**
     * Built and connected in onCreate, used in c to pass on verified purchases, and released in
     * onDestroy.
     */
    public d_2 billingClient;
    public ArrayList pendingItems;

    public boolean busy = false;

    /*
     * Constants
     */
    private static final int PROGRESS = 2;

    /**
     * Static, so the edited text outlives this activity instance and is restored by the next
     * onResume of any instance.
     */
    public static String savedText = "";
    /**
     * Read from preferences in onCreate; it stays null if no account id was ever stored under
     * ACA_ACCOUNT_ID.
     */
    public static String accountId = "";
    public static String deviceId = "";
    /**
     * Handler built with this activity as its owner; nothing else in this class calls it.
     */
    public final PlayIconHandler updateTask = new PlayIconHandler(this, 2);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The billing client is built before any layout work, so it starts connecting as early as
        // possible.
        super.onCreate(savedInstanceState);

        /*
         * Retrieve data from calling activity
         */
        Intent intent = getIntent();

        // Set up the billing client and connect it
        c_2 billingClientBuilder = new c_2( AcattsandroidVoiceDemoVaas.this );
        // Fills the builder fields, including this activity as the m_2 listener, before a() builds
        // the client and f starts it with a BillingListener2 bound to this activity.
        billingClientBuilder.a = new f_2(2);
        billingClientBuilder.c = this;
        billingClient = billingClientBuilder.a();
        billingClient.f( new BillingListener2(this) );

        // Android only accepts window features requested before setContentView, so this call has
        // to stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.voicedemo);

        AppUtils.setStatusBarStyle( this, getWindow() );

        View main = findViewById(R.id.linearLayoutMain);
        // Pads the main layout according to the window insets so the content is not drawn under
        // the status bar.
        main.setOnApplyWindowInsetsListener(new StatusBarPaddingListener(2));

        // Dark icons on the status bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // None of these extras has a fallback; the rights check below dereferences voiceRights, so
        // the calling intent must supply "rights".
        voiceName = intent.getStringExtra("name");
        voiceId = intent.getStringExtra("id");
        voiceLang = intent.getStringExtra("lang");
        voicePrice = intent.getStringExtra("price");
        voiceRights = intent.getStringExtra("rights");
        voiceFormat = intent.getStringExtra("format");

        /*
         * Voice information text..
         */
        voiceButton = (Button) findViewById(R.id.voiceButton);
        // Voice, speak, stop and clear buttons share the listener mode 2, the menu buttons use
        // mode 1 and the download cancel button uses mode 0, so the listener can tell the groups
        // apart.
        voiceButton.setOnClickListener(new VaasClickListener(this, 2));

        // Voice information text..
        voiceInfoText = (TextView) findViewById(R.id.textViewVoiceInfo);
        TextView infoText = (TextView) findViewById(R.id.textViewInformation);
        infoText.setText(getString(R.string.voice_in_demo));



        // Rights "1" switches the voice button to a download icon and download message; any other
        // value, null excepted, shows the buy message with the price followed by a euro sign.
        if (voiceRights.contentEquals("1")) {
            voiceButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.downloadwhite, 0, 0, 0);
            voiceButton.setContentDescription(getString(R.string.download_button));
            voiceInfoText.setText(getString(R.string.voice_download_install_click_message));
        }
        else {
            // For example, a price extra of "4.99" ends the info text with " - 4.99 €".
            voiceInfoText.setText(getString(R.string.voice_buy_click_message) + " - " + voicePrice + " " + '\u20AC');
            voiceButton.setContentDescription(getString(R.string.buy_button));
        }

        /*
         * Text to speak
         */
        textBox = (EditText) findViewById(R.id.textBox);
        // The text box stays editable so the user can try any text with the voice.
        textBox.setFocusable(true);
        textBox.setBackgroundColor(Color.WHITE);

        speakButton = (Button) findViewById(R.id.speakButton);
        speakButton.setOnClickListener(new VaasClickListener(this, 2));
        speakButton.setContentDescription(getString(R.string.play_button));
        speakButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play, 0, 0, 0);

        stopButton = (Button) findViewById(R.id.stopButton);
        stopButton.setOnClickListener(new VaasClickListener(this, 2));
        stopButton.setContentDescription(getString(R.string.stop_button));

        clearTextButton = (Button) findViewById(R.id.clearTextButton);
        clearTextButton.setOnClickListener(new VaasClickListener(this, 2));
        clearTextButton.setContentDescription(getString(R.string.cleartext_Button));

        TextView voiceText = (TextView) findViewById(R.id.textViewVoice);
        // The header reads the voice name, a dash, then the language name localised from the
        // language code.
        voiceText.setText(voiceName + " - " + VoiceUtils.getLocalizedLanguageName(this, voiceLang));

        // The same sample text also serves as the baseline for the edited-text check in onPause
        // and onResume.
        originalText = VoiceUtils.getVoiceSampleText(voiceLang);
        textBox.setText(originalText);
        // The single length filter caps the text box at 400 characters, whether typed or pasted.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(400);
        textBox.setFilters(FilterArray);

        // initialize the device id
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // initialize the account id
        SharedPreferences settings = getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
        // The preferences file and key here are the same ones onDownloadStatus later writes the
        // refresh flag into.
        accountId = settings.getString("ACA_ACCOUNT_ID", null);
        // The account id is given to the player before its MediaPlayer is attached.
        player = new x_2( 5 );
        player.d_3 = accountId;
        player.f = new MediaPlayer();

        // Voices folder: legacy root below Android 10, app storage from Android 10 on
        acapelavoices app = acapelavoices.instance;
        // The voices folder path is built from the platform level at run time; the same three
        // steps are repeated twice in onDownloadStatus.
        int sdkVersion = Build.VERSION.SDK_INT;
        String legacyRoot = sdkVersion < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
        String voicesDir = PathJoiner.join(sdkVersion >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(app, null, null) : legacyRoot, "/acapelavoices");
        downloader = new VoiceDownloader(this, this, accountId, deviceId, voicesDir);

        new ProgressDialog(this);

        // Set the menu button actions
        voiceManagerButton = (Button) findViewById(R.id.menubutton1);
        // All six menu buttons share listener mode 1, so only the button instance tells them
        // apart.
        voiceManagerButton.setOnClickListener(new VaasClickListener(this, 1));
        voiceManagerButton.setContentDescription(getString(R.string.voicemanager_button));

        movButton = (Button) findViewById(R.id.menubutton2);
        movButton.setOnClickListener(new VaasClickListener(this, 1));
        movButton.setContentDescription(getString(R.string.mov_button));
        // The mov button is set up like the others but hidden, so it takes no space in the menu
        // bar.
        movButton.setVisibility(View.GONE);

        readerButton = (Button) findViewById(R.id.menubutton3);
        readerButton.setOnClickListener(new VaasClickListener(this, 1));
        // The checked background marks the reader tab as the current one in the menu bar.
        readerButton.setBackgroundResource(R.drawable.btn_menu_checked);
        readerButton.setContentDescription(getString(R.string.reader_button));

        editorButton = (Button) findViewById(R.id.menubutton4);
        editorButton.setOnClickListener(new VaasClickListener(this, 1));
        editorButton.setContentDescription(getString(R.string.editor_button));

        settingsButton = (Button) findViewById(R.id.menubutton5);
        settingsButton.setOnClickListener(new VaasClickListener(this, 1));
        settingsButton.setContentDescription(getString(R.string.settings_button));

        helpButton = (Button) findViewById(R.id.menubutton6);
        helpButton.setOnClickListener(new VaasClickListener(this, 1));
        helpButton.setContentDescription(getString(R.string.help_button));
    }

    // Stop the playback before leaving
    @Override
    public final void onBackPressed()
    {

        // Stops any sample still playing so the sound does not go on after the screen closes.
        MediaPlayer mp = (MediaPlayer) (player.f);
        if (mp != null)
            mp.stop();

        super.onBackPressed();
    }

    @Override
    public final void onDestroy()
    {
        // A failure while dismissing is printed and ignored so the billing and player cleanup
        // below still runs.
        try {
            if (downloadDialog != null && downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closes the billing connection started in onCreate, and frees the demo's player.
        billingClient.b();
        ((MediaPlayer) player.f).release();
        // The MediaPlayer is released before the superclass teardown, and after it the player
        // cannot play again.
        super.onDestroy();
    }

    // Keep the text only if the user changed it
    @Override
    public final void onPause()
    {
        // Example: if the user leaves the sample untouched, savedText becomes "" and onResume
        // falls back to the sample text; any edit is stored as typed.
        if (!textBox.getText().toString().contentEquals(originalText))
            savedText = textBox.getText().toString();
        else
            savedText = "";

        super.onPause();

    }

    // Restore the user's text, or the demo text
    @Override
    public final void onResume()
    {

        // Text is restored only if it is non-empty and differs from the sample; otherwise the
        // sample is shown and also stored, keeping savedText and the box in step.
        if ((!savedText.contentEquals(originalText)) && (!savedText.contentEquals("")))
            textBox.setText(savedText);
        else {
            textBox.setText(originalText);
            savedText = originalText;
        }

        super.onResume();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onDownloadStatus(int type, int status)
    {
        // Progress reports are posted to the main thread with runOnUiThread, because the runnable
        // updates views, whichever thread the report comes from.
        if (type == PROGRESS) {
            runOnUiThread(new DownloadProgressRunnable( this, status, 2 ));
        }

        // type 1: download status, status 1: done
        if (type == 1) {
            // Any status other than 1 for type 1 counts as a failure; any type other than 1 or 2
            // is ignored.
            if (status == 1) {
                PathHelpers.logDebug(new StringBuilder("Download done : "), voiceId, TAG);

                // The finished voice is registered through the downloader before the engine is
                // told to reload, so the refresh can include it.
                downloader.startRequest( voiceId, "2" );
                AppUtils.writeLog( TAG, "Voice registered : " + voiceId );

                // Send the refresh (rebuild voice list) message to the tts engine
                Intent intent = new Intent("com.lorrirex.android.REFRESH_ENUMERATION_NOTIFICATION");
                // Two messages go out: the refresh-enumeration broadcast through BroadcastHelper
                // and the force-reload broadcast from VoiceUtils.
                BroadcastHelper.getInstance(AcattsandroidVoiceDemoVaas.this).sendBroadcast(intent);

                VoiceUtils.sendForceReloadBroadcast( this );

                // convert the dic/extdic if needed
                acapelavoices app = acapelavoices.instance;
                int sdkVersion = Build.VERSION.SDK_INT;
                String legacyRoot = sdkVersion < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
                String voicesDir = PathJoiner.join(sdkVersion >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(app, null, null) : legacyRoot, "/acapelavoices");
                // The ini files in the voices folder are converted before the bnx comments are
                // toggled below.
                DicoFiles.convertIniFiles(new File(voicesDir));

                // ACA_FULL_PREPRO defaults to true when never set, and that value is passed to
                // toggleBnxComments.
                boolean updateDico = this.getSharedPreferences("ACA_UNIQUE_ID",
                        Context.MODE_PRIVATE).getBoolean("ACA_FULL_PREPRO", true);
                app = acapelavoices.instance;
                legacyRoot = sdkVersion < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
                voicesDir = PathJoiner.join(sdkVersion >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(app, null, null) : legacyRoot, "/acapelavoices");
                // The voices folder is rebuilt from scratch here in the same way as above, so both
                // calls work on the same folder.
                VoiceUtils.toggleBnxComments( new File( voicesDir ), updateDico);

                // Save that the voicelist should be rebuilt
                SharedPreferences settings = getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
                SharedPreferences.Editor settingsEditor = settings.edit();
                settingsEditor.putBoolean("ACA_VOICELIST_REFRESH", true);
                // commit writes the flag synchronously, so it is stored before showInstallResult
                // may finish the activity.
                settingsEditor.commit();

                // On success the installed-voice message goes to showInstallResult, which also
                // brings the voice manager forward.
                showInstallResult(true, getString(R.string.voice_installed_message));
            }
            else {
                AppUtils.writeLog(TAG, "Download failed : " + voiceId);
                // On failure the dialog closes and the error is shown, but this activity stays
                // open so the user can try again.
                showInstallResult(false, getString(R.string.voice_download_error));
            }
        }
    }

    /*
     * Start the downloading of the voice
     */
    public final void startDownload()
    {
        // Playback is stopped first so the sample does not keep playing behind the modal dialog.
        MediaPlayer mp = (MediaPlayer) (player.f);
        if (mp != null)
            mp.stop();

        // Free space is measured on the external storage root, whichever voices folder onCreate
        // chose.
        File sdCard = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(sdCard.getPath());

        // check if there's enough space to download the voice
        long blockSize = stat.getBlockSize();

        // Free space is available blocks times block size, here in MiB. For example, 20,000 blocks
        // of 4096 bytes give 78 MiB < 100, which shows the alert and stops here.
        if ((stat.getAvailableBlocks() * blockSize) / (1024 * 1024) < 100) {
            getIntent();
            // The alert screen gets the low-space message with "justclose" set, and no download
            // dialog is created.
            Intent intent = new Intent(AcattsandroidVoiceDemoVaas.this, AlertMessage.class);
            Bundle messageBundle = new Bundle();

            messageBundle.putString("message", getString(R.string.low_free_space));
            messageBundle.putBoolean("justclose", true);

            intent.putExtras(messageBundle);
            startActivity(intent);
            return;
        }
        /*
         * Setup the progress dialog
         */
        downloadDialog = new Dialog(AcattsandroidVoiceDemoVaas.this);

        // The dialog is built from popupdownload and starts with the contacting-server text until
        // progress reports arrive.
        downloadDialog.setContentView(R.layout.popupdownload);

        progressBar = (ProgressBar) downloadDialog.findViewById(R.id.progressBar);
        statusText = (TextView) downloadDialog.findViewById(R.id.textViewDownloadStatus);

        statusText.setText(getString(R.string.contacting_server_message));
        statusText.setContentDescription(getString(R.string.contacting_server_message));
        statusText.setTextColor(Color.WHITE);
        // The dialog is not cancelable, so back or an outside tap cannot close it; only its cancel
        // button or showInstallResult does.
        downloadDialog.setCancelable(false);
        downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        progressBar.setContentDescription(getString(R.string.downloading_message));
        // Focus goes to the progress bar so accessibility services read the downloading
        // description first.
        progressBar.requestFocus();

        Button cancelButton = (Button) downloadDialog.findViewById(R.id.nokButton);
        cancelButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cross, 0, 0, 0);
        cancelButton.setContentDescription(getString(R.string.cancel_button));
        // Cancel uses listener mode 0, apart from the screen buttons (2) and menu buttons (1).
        cancelButton.setOnClickListener(new VaasClickListener(this, 0));

        // The dialog is shown before the download starts so the first progress report finds the
        // views already created.
        downloadDialog.show();

        PathHelpers.logDebug(new StringBuilder("Start downloading  : "), voiceId, TAG);

        // Starts the download of this voice in its format; progress and the result come back
        // through onDownloadStatus.
        downloader.download(voiceId, voiceFormat);
    }

    /*
     * Show install result
     */
    public final void showInstallResult(boolean result, String message)
    {
        // The dialog is dismissed in both outcomes before any navigation, so it is not left open
        // over the next screen.
        downloadDialog.dismiss();

        if (result) {

            // Bring the voice manager activity back to front
            Intent launch_voiceManagerIntent = new Intent();
            launch_voiceManagerIntent.setClass(AcattsandroidVoiceDemoVaas.this, AcattsandroidVoiceManager.class);
            // FLAG_ACTIVITY_REORDER_TO_FRONT moves an existing voice manager instance in the task
            // to the front instead of stacking a new one.
            launch_voiceManagerIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(launch_voiceManagerIntent);
        }

        /*
         * Update the UI
         */
        runOnUiThread(new DispatchRunnable(this, message, 7, false));

        // Only success closes the demo; after a failure it stays open beneath the posted message.
        if (result)
            finish();
    }

    /**
     * Called by the billing client when purchases are updated.
     *
     * @param billingResult The billing result of the purchase flow.
     * @param purchases     The list of updated purchases.
     */
    @Override
    public final void c( com.android.billingclient.api.i billingResult, List purchases) {

        // Codes other than 0 and 7 are logged and end the method before any purchase is looked at.
        int responseCode = billingResult.a;
        AppUtils.writeLog( TAG, "onPurchasesUpdated result : " + responseCode );

        // The client nonce stays empty until a purchase reaches the server check, where a fresh
        // random UUID replaces it.
        String cnonce = "";
        URL requestUrl;
        HttpURLConnection connection;

        // 7: item already owned
        if (responseCode == 7) {
            PathHelpers.logDebug(new StringBuilder("Item already owned : "), voiceId, TAG);
        }

        // 0: ok
        if (responseCode == 0) {
            PathHelpers.logDebug(new StringBuilder("Purchased ok : "), voiceId, TAG);
        }

        if ((responseCode != 0) && (responseCode != 7)) {
            AppUtils.writeLog(TAG, "Purchased failed or error : " + voiceId);
            AppUtils.writeLog(TAG, "Purchased failed or error : " + responseCode);
            return;
        }

        // A null list after an accepted code is only logged in the else branch at the end.
        if (purchases != null) {

            for (k_2 purchase : (List<k_2>) purchases) {

                // 1: purchased, 2: pending (raw state 4)
                int purchaseState;
                // A raw purchaseState of 4 maps to pending (2); any other value, or a missing
                // field read as 1, counts as purchased (1).
                if (purchase.c.optInt( "purchaseState", 1 ) != 4) {
                    purchaseState = 1;
                } else {
                    purchaseState = 2;
                }

                // Only purchased entries are checked; pending ones skip to the purchaseState log
                // at the end of the loop and the next purchase.
                if (purchaseState == 1) {

                    String receipt = purchase.a;
                    String signature = purchase.b;

                    // Stays false unless the server answers with a true status, so any exception
                    // below leads to the failure branch.
                    boolean purchaseVerified = false;
                    // Check the integrity of the receipt, then let the server verify the purchase
                    if (VoiceUtils.verifyPurchase(receipt, signature))
                    {
                        // The request carries the receipt, its signature, the client nonce, two
                        // fixed fields and the account id.
                        JSONObject jsonVerifyPurchase = new JSONObject();
                        try {
                            // get a nonce to sign the data sent to the server
                            String returnStrings = VoiceApi.getNonce(System.getProperty("lorrirex.store", "https://voiceserver.example"), accountId);
                            // A new client nonce per purchase keeps each request's sign field
                            // different even for the same receipt.
                            cnonce = UUID.randomUUID().toString();

                            jsonVerifyPurchase.put( "data", receipt );
                            jsonVerifyPurchase.put( "signature", signature );
                            jsonVerifyPurchase.put( "cnonce", cnonce );
                            jsonVerifyPurchase.put( "mapk", "122" );
                            jsonVerifyPurchase.put( "tapk", "G" );
                            jsonVerifyPurchase.put( "googleid", accountId );
                            // The sign field joins the server nonce, the client nonce, the two
                            // fixed field values and the account id, in that order.
                            returnStrings = returnStrings + cnonce + "122G" + accountId;
                            jsonVerifyPurchase.put( "sign", returnStrings );

                            // The server base comes from the lorrirex.store system property, with
                            // a built-in default when it is unset.
                            requestUrl = new URL(System.getProperty("lorrirex.store", "https://voiceserver.example") + "/index/verifypurchase/");

                            connection = (HttpURLConnection) requestUrl.openConnection();
                            connection.setRequestMethod("POST");
                            connection.setRequestProperty("Accept", "application/json");
                            // setDoOutput is needed before getOutputStream so the JSON body can be
                            // sent with the POST.
                            connection.setDoOutput(true);

                            String body = jsonVerifyPurchase.toString();
                            // try-with-resources closes the output stream so the request is
                            // complete before the response is read.
                            try (OutputStream os = connection.getOutputStream()) {
                                byte[] input = body.getBytes("utf-8");
                                os.write(input, 0, input.length);
                            }

                            StringBuilder responseStrBuilder = new StringBuilder();
                            try (BufferedReader response = new BufferedReader(
                                    new InputStreamReader(connection.getInputStream(), "utf-8"))) {
                                String line ;
                                while ((line = response.readLine()) != null) {
                                    // Lines are trimmed and joined without separators, so line
                                    // breaks in the server reply do not reach the JSON parser.
                                    responseStrBuilder.append( line.trim());
                                }
                            }

                            AppUtils.writeLog(TAG, "Verifypurchase : server response - " + responseStrBuilder.toString());

                            JSONObject serverResponse = new JSONObject(responseStrBuilder.toString());
                            // A missing or null status counts as a failure, just like an explicit
                            // false.
                            if (!serverResponse.isNull( "status" ) ) {
                                AppUtils.writeLog(TAG, "Verifypurchase : server response - " + serverResponse.toString());
                                if (!serverResponse.getBoolean( "status" )) {
                                    AppUtils.writeLog(TAG, "Verifypurchase on server failed");
                                } else {
                                    AppUtils.writeLog(TAG, "Verifypurchase on server success");
                                    purchaseVerified = true;
                                }
                            }
                            else {
                                AppUtils.writeLog(TAG, "Verifypurchase on server failed");
                            }
                        }
                        catch (UnsupportedEncodingException e) {
                            AppUtils.writeLog(TAG, "Verifypurchase on server error");
                            AppUtils.writeLog(TAG, Arrays.toString(e.getStackTrace()));
                            AppUtils.writeLog(TAG, "" + e.getStackTrace());
                        }
                        catch (IOException e) {
                            AppUtils.writeLog(TAG, "Verifypurchase on server error");
                            AppUtils.writeLog(TAG, Arrays.toString(e.getStackTrace()));
                            AppUtils.writeLog(TAG, "" + e.getStackTrace());
                        }
                        catch (JSONException e) {
                            AppUtils.writeLog(TAG, "Verifypurchase on server error");
                            AppUtils.writeLog(TAG, Arrays.toString(e.getStackTrace()));
                            AppUtils.writeLog(TAG, "" + e.getStackTrace());
                        }
                    }
                    else {
                        AppUtils.writeLog(TAG, "Standard Verifypurchase failed");
                    }

                    if (purchaseVerified)
                    {
                        AppUtils.writeLog(TAG, "Purchase signature validated");

                        JSONObject obj = purchase.c;
                        boolean acknowledged;
                        // A missing acknowledged field is read as true, which leads to the
                        // already-acknowledged log instead of a new request.
                        acknowledged = obj.optBoolean("acknowledged", true);
                        if (!acknowledged) {
                            // The token is read from "token" first and from "purchaseToken" only
                            // when "token" is absent.
                            String purchaseToken = obj.optString("token", obj.optString("purchaseToken"));
                            if (purchaseToken == null) {
                                throw new IllegalArgumentException( "Purchase token must be set");
                            }
                            com.android.billingclient.api.a_2 params = new com.android.billingclient.api.a_2();
                            params.b = purchaseToken;

                            // A request holding the token goes to billingClient.a with a
                            // DispatchTask bound to this activity for the reply, then the loop
                            // moves on to the next purchase.
                            billingClient.a(params, new DispatchTask( this, 1));
                            continue;
                        }
                        AppUtils.writeLog(TAG, "Purchase is already acknowledge");
                        continue;
                    }

                    // Reached when the local check fails, the server rejects the purchase, or the
                    // exchange throws.
                    AppUtils.writeLog(TAG, "Invalid signature on purchase. Check to make sure your public key is correct.");
                    AppUtils.writeLog(TAG, "Purchase Voice failed");
                    Toast toast = Toast.makeText(getBaseContext(), "Purchase validation failed", Toast.LENGTH_LONG);

                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                    // This return also skips every remaining purchase in the list, not just the
                    // failed one.
                    return;
                }

                // Reached only by pending purchases, since verified ones continue and unverified
                // ones return above.
                AppUtils.writeLog(TAG, "purchaseState :" + purchaseState);
            }
        }
        else {
            // Logged for both accepted codes, 0 and 7, when the client delivers no purchase list.
            AppUtils.writeLog( TAG, "Purchase return null" );
            AppUtils.writeLog(TAG, "Purchased null : " + responseCode);
        }
    }

}
