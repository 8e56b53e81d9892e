/*
 * Keeps an ongoing notification that names the selected voice and opens the voice picker when
 * tapped. onReceive records its context in the static appContext and returns at once unless the
 * ACA_NOTIFICATION preference is true. On a voice-change or boot action it calls refreshVoiceName
 * and then showVoiceNotification. refreshVoiceName fills the static voiceList and voiceName from
 * the voicelist file, and showVoiceNotification reads voiceList to pick its text, so the refresh
 * has to come first. From Android S on, the tap intent is built from appContext, so onReceive must
 * have run before a notification is posted.
 */
package com.lorrirex.android.notificationcontrol;

import app.tts.util.VoiceUtils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import androidx.activity.PathHelpers;
import androidx.fragment.app.PathJoiner;

import com.lorrirex.android.acapelavoices;
import com.lorrirex.android.tts.R;

/**
 * Android acapelavoices
 *
 * Notification control of selected voice
 */
public class NotificationControl extends BroadcastReceiver {

    /** Current selected voice name.*/
    public static String voiceName;
    /** list of voice already installed */
    public static String[] voiceList;
    /** last context received by this receiver */
    public static Context appContext;

    /**
     * refresh the voice name variable
     */
    public static void refreshVoiceName () {
        // Below Q the base comes from PathHelpers.legacyStorageRoot(). From Q on, the empty value set
        // here is always replaced by PathHelpers.externalFilesDir at the next check, so exactly one
        // source is used.
        String VOICEPATH;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            VOICEPATH = PathHelpers.legacyStorageRoot();
        } else {
            VOICEPATH = "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            VOICEPATH = PathHelpers.externalFilesDir(acapelavoices.instance,null,null);
        }
        // The file's first line is taken as the current voice; the whole list stays in voiceList
        // for showVoiceNotification.
        voiceList = VoiceUtils.readLines(PathJoiner.join(VOICEPATH,"/acapelavoices") + "/voicelist");
        voiceName = "No Voice installed";
        if ((voiceList != null) && (voiceList.length > 0)) {
            voiceName = voiceList[0];
        }
        // Only an entry with exactly three dash-separated parts yields a name: "xx-yy-zz" gives
        // "zz", while "xx-yy" gives the fallback title below. The "No Voice installed" placeholder
        // has no dash, so an empty or missing list also ends with the fallback title.
        String [] voiceNameComponents = voiceName.split("-");
        if (voiceNameComponents.length == 3) {
            voiceName = voiceNameComponents[2];
        } else {
            voiceName = "Garmedor TTS Voices";
        }

    }

    /**
     * show notification according to the current voice name
     * @param f_context : current context
     * @param f_voiceName : current voice to display
     */
    public static void showVoiceNotification(Context f_context, String f_voiceName) {
        // ACA_UNIQUE_ID is the preference file also read by onReceive and VoiceSelect.
        final SharedPreferences sharedPreferences = f_context.getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
        String message_title = f_voiceName;
        String message_text = "";
        // If ACA_FORCE_DEFAULTVOICE_USE is unset or false, the app name and a hint are shown
        // whatever the list holds. If it is true, a null or empty list shows the no-voice text.
        // Only otherwise does the title become f_voiceName, with empty text.
        if (!sharedPreferences.getBoolean("ACA_FORCE_DEFAULTVOICE_USE", false) ){
            message_title = f_context.getString(R.string.app_name);
            message_text = f_context.getString(R.string.forcevoice_not_set);
        } else if (voiceList == null){
            message_title = f_context.getString(R.string.app_name);
            message_text = f_context.getString(R.string.no_voice_installed);
        }else if (voiceList.length == 0){
            message_title = f_context.getString(R.string.app_name);
            message_text = f_context.getString(R.string.no_voice_installed);
        }

        NotificationManager notificationManager = (NotificationManager) f_context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent;
        PendingIntent contentIntent;
        Notification notification;
        // From S on, a PendingIntent must declare its mutability, here FLAG_IMMUTABLE, and the tap
        // opens VoiceSelect directly. Below S, the tap is sent back to this receiver as
        // NOTIFICATION_CLICK and handled in onReceive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            notificationIntent = new Intent(appContext, VoiceSelect.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            contentIntent = PendingIntent.getActivity(f_context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            notificationIntent = new Intent(f_context, NotificationControl.class);
            notificationIntent.setAction("com.lorrirex.android.notificationcontrol.NOTIFICATION_CLICK");
            // FLAG_UPDATE_CURRENT makes the single pending intent under request code 0 take the
            // extras of the newest intent.
            contentIntent = PendingIntent.getBroadcast(f_context, 0,
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        String CHANNEL_ID = "acapelachannelid";
        String CHANNEL_NAME = "garmedor";
        // Creating a channel whose ID already exists does not reset the user's settings for it, so
        // this can run on every refresh. IMPORTANCE_LOW posts without sound.
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(true);
        // The pattern alternates wait and vibrate durations in milliseconds, starting with a wait.
        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        notificationManager.createNotificationChannel(notificationChannel);
        notification = new Notification.Builder(f_context)
                .setContentIntent(contentIntent)
                .setContentTitle(message_title)
                .setContentText(message_text)
                .setSmallIcon(R.drawable.iconnotif)
                .setWhen(0)
                .setChannelId(CHANNEL_ID)
                .build();
        // The ongoing flag stops the user from swiping the notification away.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        // A fixed ID makes each call replace the previous notification instead of adding another.
        int uniqueID = 5;
        notificationManager.notify(uniqueID, notification);

    }

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Stored before the preference check, so showVoiceNotification and the click branch can
        // use it.
        appContext = context;
        final SharedPreferences sharedPreferences = context.getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
        // When the preference is off or missing, every action is ignored, including clicks and
        // boot.
        if (sharedPreferences.getBoolean("ACA_NOTIFICATION", false) == false) return;

        if (intent.getAction().equals("com.lorrirex.android.VOICE_CHANGE_NOTIFICATION") || intent.getAction().equals("com.lorrirex.android.widget.VOICE_CHANGE_NOTIFICATION")) {
            refreshVoiceName();
            showVoiceNotification(appContext, voiceName);

        }
        // Taps only arrive here below S. Starting an activity from a receiver context requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (intent.getAction().equals("com.lorrirex.android.notificationcontrol.NOTIFICATION_CLICK")) {
            Intent intentWidget = new Intent(appContext, VoiceSelect.class);
            intentWidget.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intentWidget);
        }
        // After a reboot the notification is gone, so it is rebuilt from the voicelist file.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {

            refreshVoiceName();
            showVoiceNotification(appContext, voiceName);
        }
    }
}
