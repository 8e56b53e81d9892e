/*
 * Lets the user pick a voice from the voicelist file and set speed, pitch and volume with three
 * seek bars backed by the ACA_UNIQUE_ID preferences. onCreate shows the stored values, reads the
 * file into the static voicePaths, and builds display names in voiceNames at the same indices. It
 * then hands one shared editor to a VoiceSeekBarListener for each bar. Tapping an entry writes
 * that entry to the voicelist file and sends voice-change broadcasts, including one to
 * NotificationControl, which re-reads the file and reposts its notification. Back, the back key
 * and a selection all send the task back and finish.
 */
package com.lorrirex.android.notificationcontrol;

import app.tts.util.VoiceUtils;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.PathHelpers;
import androidx.fragment.app.PathJoiner;

import com.lorrirex.android.acapelavoices;
import com.lorrirex.android.tts.R;
import com.lorrirex.android.widget.Acattswidget;

import garmedor.util.AppUtils;
import broadcast.BroadcastHelper;
import listeners.VoiceSeekBarListener;

/**
 * Voices list selection and setting parameters
 */
public class VoiceSelect extends ListActivity {
    /** voice name */
    public static String[] voiceNames;
    /** voice entries read from the voice list file */
    public static String[] voicePaths;
    /** current activity */
    public VoiceSelect activity;
    /* ---------------------------------------------------------------------------
        seekbar and value and its result value
        ---------------------------------------------------------------------------
    */
    /** Speed seekbar  */
    public SeekBar seekBarSpeed;
    /** Pitch seekbar  */
    public SeekBar seekBarPitch;
    /** Volume seekbar  */
    public SeekBar seekBarVolume;
    /** Speed value */
    public TextView sliderValueSpeed;
    /** Pitch value */
    public TextView sliderValuePitch;
    /** Volume value */
    public TextView sliderValueVolume;
    /** speed below which the default value is shown */
    public final int defaultSpeed = 40;
    /** pitch below which the default value is shown */
    public final int defaultPitch = 70;
    /** volume below which the default value is shown */
    public final int defaultVolume = 10;


    /**
     * Back sends the task to the background and finishes, so the picker is not left on the back
     * stack.
     */
    @Override
    public final void onBackPressed() {
        moveTaskToBack(true);
        finish();
    }



    /** Called when the activity is first created. */
    @Override
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Kept for the intents built in onListItemClick.
        activity = this;
        setContentView(R.layout.voicelistselect);
        AppUtils.setStatusBarStyle(this, this.getWindow());

        seekBarSpeed = findViewById(R.id.seekBarRate);
        sliderValueSpeed = findViewById(R.id.sliderValueRate);
        seekBarPitch = findViewById(R.id.seekBarPitch);
        sliderValuePitch = findViewById(R.id.sliderValuePitch);
        seekBarVolume = findViewById(R.id.seekBarVolume);
        sliderValueVolume = findViewById(R.id.sliderValueVolume);

        final SharedPreferences sharedPreferences = getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
        // One editor is shared by all three seek bar listeners.
        final Editor editor = sharedPreferences.edit();

        // Missing keys read as 0, which is below every threshold, so a first run shows the default
        // label on all three bars. Example: a stored speed of 25 is under 40 and shows the default
        // text, while 55 shows the number 55.
        int valeurSpeed = sharedPreferences.getInt("ACA_VOICES_SPEED", 0);
        int valeurPitch = sharedPreferences.getInt("ACA_VOICES_PITCH", 0);
        int valeurVolume = sharedPreferences.getInt("ACA_VOICES_VOLUME", 0);

        seekBarSpeed.setProgress(valeurSpeed);
        if (valeurSpeed < defaultSpeed){
            sliderValueSpeed.setText(this.getString(R.string.speed_button)+ " : " + this.getString(R.string.default_value));
        } else {
            sliderValueSpeed.setText(this.getString(R.string.speed_button)+ " : " + valeurSpeed);
        }
        seekBarPitch.setProgress(valeurPitch);
        if (valeurPitch < defaultPitch){
            sliderValuePitch.setText(this.getString(R.string.pitch_button)+ " : " + this.getString(R.string.default_value));
        } else {
            sliderValuePitch.setText(this.getString(R.string.pitch_button)+ " : " + valeurPitch);
        }

        seekBarVolume.setProgress(valeurVolume);
        if (valeurVolume < defaultVolume){
            sliderValueVolume.setText(this.getString(R.string.volume_button)+ " : " + this.getString(R.string.default_value));
        } else {
            sliderValueVolume.setText(this.getString(R.string.volume_button)+ " : " + valeurVolume);
        }

        // Same base selection as NotificationControl: PathHelpers.legacyStorageRoot() below Q,
        // PathHelpers.externalFilesDir from Q on.
        String VOICEPATH;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            VOICEPATH = PathHelpers.legacyStorageRoot();
        } else {
            VOICEPATH = "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            VOICEPATH = PathHelpers.externalFilesDir(acapelavoices.instance,null,null);
        }
        // The same file NotificationControl reads, one voice entry per line.
        voicePaths = VoiceUtils.readLines(PathJoiner.join(VOICEPATH,"/acapelavoices") + "/voicelist");
        // finish() does not end onCreate, so the null check below is still needed before the array
        // is used. An empty array carries on and builds an empty list.
        if ((voicePaths == null) || (voicePaths.length == 0)) {
            finish();
        }
        if (voicePaths == null) {
            return;
        }

        // An entry that is not three dash-separated parts is shown as written at its index. This
        // keeps list positions aligned with voicePaths for onListItemClick.
        voiceNames = new String[voicePaths.length];
        for (int i = 0; i < voicePaths.length; i++) {
            // rebuild voicename
            String [] voiceNameComponents = voicePaths[i].split("-");
            voiceNames[i] = voicePaths[i];
            if (voiceNameComponents.length == 3) {
                voiceNames[i] = voiceNameComponents[2];
            }
        }
        // For an empty list, finish has already been requested above; this also moves the task
        // back.
        if (voicePaths.length == 0){
            moveTaskToBack(true);
            finish();
        }
        // Each row uses the voicelistselecttrow layout, with the name placed in its speaker_name
        // text view.
        setListAdapter(new ArrayAdapter<>(this, R.layout.voicelistselecttrow, R.id.speaker_name, voiceNames));

        // Each bar gets its own listener with the shared editor and a distinct index: 0 for speed,
        // 1 for pitch, 2 for volume.
        seekBarSpeed.setOnSeekBarChangeListener(new VoiceSeekBarListener(this,editor,0));
        seekBarPitch.setOnSeekBarChangeListener(new VoiceSeekBarListener(this,editor,1));
        seekBarVolume.setOnSeekBarChangeListener(new VoiceSeekBarListener(this,editor,2));


    }

    // handle back button
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Back is also handled for key events here; the superclass still receives the event
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    /* (non-Javadoc)
     * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
     */
    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        //Get selected item
        String VOICEPATH;
        // Same base directory choice as in onCreate.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            VOICEPATH = PathHelpers.legacyStorageRoot();
        } else {
            VOICEPATH = "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            VOICEPATH = PathHelpers.externalFilesDir(acapelavoices.instance,null,null);
        }
        // The raw entry at the clicked position, not its display name, is written to the voicelist
        // file. NotificationControl takes the first line of this same file as the selected voice.
        VoiceUtils.addLineUnique(PathJoiner.join(PathJoiner.join(VOICEPATH,"/acapelavoices"),"/voicelist"),voicePaths[position]);
        // send a broadcast for signal a voice change

        Intent intentBroadcast = new Intent("com.lorrirex.android.VOICE_CHANGE_NOTIFICATION");
        //Send broadcast
        BroadcastHelper.getInstance(this).sendBroadcast(intentBroadcast);

        // Explicit intents naming NotificationControl and Acattswidget address those receivers
        // directly. NotificationControl only acts on this when its ACA_NOTIFICATION preference is
        // on.
        Intent intentNotification = new Intent(activity,NotificationControl.class);
        intentNotification.setAction("com.lorrirex.android.VOICE_CHANGE_NOTIFICATION");
        sendBroadcast(intentNotification);
        Intent intentWidget = new Intent(activity, Acattswidget.class);
        intentWidget.setAction("com.lorrirex.android.VOICE_CHANGE_NOTIFICATION");
        sendBroadcast(intentWidget);

        // The picker closes after one selection.
        moveTaskToBack(true);
        finish();


    }



}
