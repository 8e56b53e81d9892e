package com.lorrirex.android.mainmenu;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.PathHelpers;

import app.voice.VoiceDownloader;

import com.lorrirex.android.acapelavoices;
import com.lorrirex.android.tts.R;

import garmedor.util.AppUtils;
import settingsui.StatusBarPaddingListener;
import x0.MainMenuHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Launcher screen. It shows the app name while the start-up checks (StartupTask 15) run on a
 * worker thread; they send the user on to the first-run pop-ups or the voice manager.
 */
public class MainMenu extends Activity {

    public boolean firstStart;
    public int accountCount;
    public com.google.android.vending.licensing.e_2 licenseChecker;
    public VoiceDownloader voiceDownloader;
    /** The store's voice list (HashMaps of id, rights, ms, name, lang...). */
    public ArrayList voiceList;

    public static String androidId;
    public static String accountName;
    /** Salt of the licence policy's preference key. */
    public static byte[] salt = {
            46, 65, 30, -128, -103, -57, 74, -64, 51, 88, -95, -45, 77, -117, -36, -113, -11, 32, -64, 89};

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainmenu);
        AppUtils.setStatusBarStyle(this, getWindow());
        findViewById(R.id.mainMenuLayout).setOnApplyWindowInsetsListener(new StatusBarPaddingListener(7));
        new MainMenuHolder(this, 0).run();
    }

    /**
     * Creates the file ".temporary" in the voices folder if needed and empties it, once both the
     * account and the device id are known.
     */
    public static void setupAccount() {
        if (accountName == null || androidId == null || accountName.contentEquals("") || androidId.contentEquals("")) {
            return;
        }
        acapelavoices context = acapelavoices.instance;
        String rootPath = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : PathHelpers.externalFilesDir(context, null, null);
        File userInfo = new File(rootPath + "/acapelavoices/.temporary");
        try {
            userInfo.createNewFile();
            FileWriter writer = new FileWriter(userInfo);
            writer.write("");
            writer.close();
        } catch (IOException e) {
            AppUtils.writeLog("acapelavoices-mainmenu", "user info not written : " + e.getMessage());
        }
    }

    /**
     * Copies a folder into another one, merging with what is there; nothing happens when the
     * source does not exist.
     */
    public static void copyDirectory(File source, File target) throws IOException {
        if (source.isDirectory()) {
            if (!target.isDirectory() && !target.mkdirs()) {
                throw new IOException("Cannot create " + target);
            }
            String[] children = source.list();
            if (children != null) {
                for (String child : children) {
                    copyDirectory(new File(source, child), new File(target, child));
                }
            }
        } else if (source.exists()) {
            InputStream in = new FileInputStream(source);
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } finally {
                in.close();
                out.close();
            }
        }
    }

    /** Deletes a folder and everything in it. */
    public static void deleteDirectory(File directory) {
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        directory.delete();
    }
}
