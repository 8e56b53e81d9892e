/*
 * Logs its launch and starts AcattsandroidVoiceManager as a new activity; it never calls finish
 * itself.
 */
package com.lorrirex.android.tts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import garmedor.util.AppUtils;

import com.lorrirex.android.voicemanager.AcattsandroidVoiceManager;

public class DownloadVoiceData extends Activity {
    public final void onCreate(Bundle param) {
        super.onCreate(param);

		AppUtils.writeLog("DownloadVoiceData","DownloadVoiceData");

		Intent launchAcapelanet = new Intent(this, AcattsandroidVoiceManager.class);
		startActivity(launchAcapelanet);
    }
}
