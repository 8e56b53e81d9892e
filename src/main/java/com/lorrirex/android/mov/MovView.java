package com.lorrirex.android.mov;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.PathHelpers;
import androidx.fragment.app.PathJoiner;

import com.lorrirex.android.acapelavoices;
import com.lorrirex.android.tts.R;

import app.startup.StartupTask;
import app.tasks.ViewClickHandler;
import app.tts.util.VoiceUtils;
import app.voice.VoiceChangeReceiver;
import app.voice.VoiceListAdapter;

import broadcast.BroadcastHelper;
import garmedor.util.AppUtils;
import jalvarel.JalvaRelTask;
import movdata.MovData;
import settingsui.StatusBarPaddingListener;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * My Own Voice: logs in to the voice server, offers the account's own voices in the spinner,
 * downloads the chosen one (JalvaRelTask) and lists the installed own voices.
 */
public class MovView extends Activity {

    public static VoiceListAdapter voiceAdapter;
    public static MovData movData;

    public MovView activity;
    public Context context;
    public BroadcastHelper localBroadcastManager;
    public VoiceChangeReceiver voiceChangeReceiver;

    public EditText mov_edit_login, mov_edit_password;
    public TextView statusText;
    public ProgressBar progressBar;
    public Spinner voiceSpinner;
    public ListView listView;

    public String login, password;
    /** The server's answer: rows {"Voice","VoiceVersion","url":[..]}. */
    public JSONArray voicesJson = new JSONArray();
    /** Packages of the current download still to be installed. */
    public int pendingDownloads;
    /** Name under which each package is saved in the voices folder before it is unpacked. */
    public String voiceFileName = "movvoice.zip";
    /** The offered voices ("lang-COUNTRY-Name"), in the order of voicesJson. */
    public List voiceList = new ArrayList();
    /** The spinner's rows, built from voiceList. */
    public String[] voiceNames = new String[0];
    /** The installed own voices shown in the list (HashMaps as VoiceListAdapter reads them). */
    public ArrayList voices = new ArrayList();
    public int selectedPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movview);
        activity = this;
        context = this;
        AppUtils.setStatusBarStyle(this, getWindow());
        findViewById(R.id.linearLayoutMain).setOnApplyWindowInsetsListener(new StatusBarPaddingListener(8));

        Button menuButton1 = (Button) findViewById(R.id.menubutton1);
        menuButton1.setOnClickListener(new ViewClickHandler(this, 13));
        menuButton1.setContentDescription(getString(R.string.voicemanager_button));
        Button menuButton2 = (Button) findViewById(R.id.menubutton2);
        menuButton2.setOnClickListener(new ViewClickHandler(this, 13));
        menuButton2.setContentDescription(getString(R.string.mov_button));
        menuButton2.setVisibility(View.GONE);
        Button menuButton3 = (Button) findViewById(R.id.menubutton3);
        menuButton3.setOnClickListener(new ViewClickHandler(this, 13));
        menuButton3.setContentDescription(getString(R.string.reader_button));
        Button menuButton4 = (Button) findViewById(R.id.menubutton4);
        menuButton4.setOnClickListener(new ViewClickHandler(this, 13));
        menuButton4.setContentDescription(getString(R.string.editor_button));
        Button menuButton5 = (Button) findViewById(R.id.menubutton5);
        menuButton5.setOnClickListener(new ViewClickHandler(this, 13));
        menuButton5.setContentDescription(getString(R.string.settings_button));
        Button menuButton6 = (Button) findViewById(R.id.menubutton6);
        menuButton6.setOnClickListener(new ViewClickHandler(this, 13));
        menuButton6.setContentDescription(getString(R.string.help_button));

        SharedPreferences prefs = getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
        mov_edit_login = (EditText) findViewById(R.id.mov_edit_login);
        mov_edit_login.setText(prefs.getString("ACA_MOV_LOGIN", ""));
        mov_edit_password = (EditText) findViewById(R.id.mov_edit_password);
        mov_edit_password.setText(prefs.getString("ACA_MOV_PWD", ""));

        Button loginButton = (Button) findViewById(R.id.LoginButton);
        loginButton.setOnClickListener(new ViewClickHandler(this, 13));
        Button faqButton = (Button) findViewById(R.id.FaqButton);
        faqButton.setOnClickListener(new ViewClickHandler(this, 13));
        Button downloadButton = (Button) findViewById(R.id.DownloadVoiceButton);
        downloadButton.setOnClickListener(new ViewClickHandler(this, 13));

        statusText = (TextView) findViewById(R.id.StatusTextView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        voiceSpinner = (Spinner) findViewById(R.id.categories_spinner);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lorrirex.android.VOICE_CHANGE_NOTIFICATION");
        voiceChangeReceiver = new VoiceChangeReceiver(this, 1);
        localBroadcastManager = BroadcastHelper.getInstance(this);
        localBroadcastManager.registerReceiver(voiceChangeReceiver, filter);

        refreshView();
    }

    @Override
    public void onDestroy() {
        if (voiceChangeReceiver != null) {
            localBroadcastManager.unregisterReceiver(voiceChangeReceiver);
        }
        super.onDestroy();
    }

    /** Asks the voice server for the own voices of login/password (JalvaRelTask mode 1). */
    public void checkLoginPassword() {
        try {
            String url = System.getProperty("lorrirex.mov", "https://mov.example") + "/voices?login="
                    + URLEncoder.encode(login, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
            new JalvaRelTask(this, 1).execute(new String[] {url});
        } catch (UnsupportedEncodingException e) {
            AppUtils.writeLog("acapelavoices-mov", e.getMessage());
        }
    }

    /** Fills voiceList with the voice of each row of the server's answer (one entry per row). */
    public void loadVoices() {
        ArrayList names = new ArrayList();
        JSONArray rows = voicesJson;
        if (rows != null) {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                names.add(row == null ? "" : row.optString("Voice"));
            }
        }
        voiceList = names;
    }

    /**
     * Rebuilds the list of installed own voices (the answer's voices whose folder exists) and
     * shows it on the UI thread; callable from any thread.
     */
    public void refreshView() {
        ArrayList installed = new ArrayList();
        String root = voicesDir();
        JSONArray rows = voicesJson;
        if (rows != null) {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                String voice = row == null ? "" : row.optString("Voice");
                String[] parts = voice.split("-");
                if (parts.length != 3 || !new File(root, voice).isDirectory()) continue;
                HashMap<String, String> item = new HashMap<>();
                item.put("id", voice);
                item.put("name", parts[2]);
                item.put("lang", parts[0] + "-" + parts[1]);
                item.put("gender", "0");
                item.put("rights", "2");
                // JalvaRelTask writes the installed version marker as "<major>.1".
                String version = row.optString("VoiceVersion");
                item.put("ms", version.substring(0, version.indexOf(".") + 1) + "1");
                installed.add(item);
            }
        }
        voices = installed;
        runOnUiThread(new StartupTask(this, 16));
    }

    public static void unzip(String zipFile, String location) throws IOException {
        VoiceUtils.unzip(zipFile, location);
    }

    /**
     * Post-unzip step on the voices folder, as VoiceAutoInstall does after an install: the stored
     * pre-processing choice (ACA_FULL_PREPRO, on by default) is applied to the new voice's .bnx
     * files (JalvaRelTask then writes the version and creates the user dictionaries).
     */
    public static void processVoiceFolder(File voicesFolder) {
        boolean fullPrepro = acapelavoices.instance.getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE).getBoolean("ACA_FULL_PREPRO", true);
        VoiceUtils.toggleBnxComments(voicesFolder, fullPrepro);
    }

    private static String voicesDir() {
        int sdk = Build.VERSION.SDK_INT;
        return PathJoiner.join(sdk >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(acapelavoices.instance, null, null) : PathHelpers.legacyStorageRoot(), "/acapelavoices");
    }
}
