/*
 * Accessibility service that keeps a static copy of the voice list file and, on one gesture,
 * updates that file and announces the change. The event and connection callbacks, and the handled
 * gesture, call loadVoiceList, which refills voices and derives currentVoice. The gesture path
 * writes to the file, broadcasts, reloads and shows currentVoice in a toast.
 */
package com.lorrirex.android.accessibilityservice;

import app.tts.util.VoiceUtils;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import androidx.activity.PathHelpers;
import androidx.fragment.app.PathJoiner;

import com.lorrirex.android.acapelavoices;

import broadcast.BroadcastHelper;

public class SwipeVoice extends AccessibilityService {
    public static String currentVoice;
    public static String[] voices;

    /**
     * Reads <root>/acapelavoices/voicelist, where root is the legacy storage root below Android Q
     * and the app's external files directory from Q on. From the first line, which must split on
     * '-' into exactly three parts, only the third is kept: 'aa-BB-Name' gives 'Name', while
     * 'aa-BB' gives an empty string.
     */
    public static void loadVoiceList() {
        acapelavoices myApp = acapelavoices.instance;
        int version = Build.VERSION.SDK_INT;
        String defaultInstallDir = version < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
        String accaPath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(myApp, null, null) : defaultInstallDir;
        voices = VoiceUtils.readLines(new StringBuilder().append(PathJoiner.join(accaPath, "/acapelavoices")).append("/voicelist").toString());
        currentVoice = "";
        String[] voiceList = voices;
        if (voiceList != null && voiceList.length >= 1) {
            currentVoice = voiceList[0];
        }
        // An empty string splits into one part, so a missing or empty list also ends as "".
        String[] parts = currentVoice.split("-");
        if (parts.length == 3) {
            currentVoice = parts[2];
        } else {
            currentVoice = "";
        }
    }

    @Override
    public final void onAccessibilityEvent(AccessibilityEvent event) {
        loadVoiceList();
    }

    @Override
    public final void onInterrupt() {
    }

    @Override
    public final void onServiceConnected() {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.flags = 4;
        info.eventTypes = 0;
        info.feedbackType = 0;
        setServiceInfo(info);
        // Loads once at connection, so the static fields are filled before any gesture.
        loadVoiceList();
    }

    @Override
    public final boolean onGesture(int gestureId) {
        // Only gesture id 4 is handled; every gesture returns true.
        if (gestureId == 4) {
            loadVoiceList();
            String[] voiceList = voices;
            if (voiceList != null && voiceList.length > 0) {
                // The reloaded list's last line goes to addLineUnique on the same file. The list
                // is then reloaded, so currentVoice comes from the file as it now stands.
                String lastVoice = voiceList[voiceList.length - 1];
                acapelavoices myApp = acapelavoices.instance;
                int version = Build.VERSION.SDK_INT;
                String defaultInstallDir = version < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
                String accaPath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(myApp, null, null) : defaultInstallDir;
                VoiceUtils.addLineUnique(PathJoiner.join(accaPath, "/acapelavoices") + "/voicelist", lastVoice);
                Intent intent = new Intent("com.lorrirex.android.widget.VOICE_CHANGE_NOTIFICATION");
                BroadcastHelper.getInstance(this).sendBroadcast(intent);
                // The intent is sent through BroadcastHelper first; setPackage is applied only
                // afterwards, for the package-restricted system broadcast.
                sendBroadcast(intent.setPackage(getPackageName()));
                loadVoiceList();
                Toast toast = Toast.makeText(this, currentVoice, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM, 0, 0);
                toast.show();
            }
        }
        return true;
    }
}
