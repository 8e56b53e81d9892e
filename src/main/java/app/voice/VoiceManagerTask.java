/*
 * Performs one of three voice manager jobs chosen by type. type 0 rereads the default voice from
 * the voicelist file, announces a change when it differs from the cached static version, and
 * rebuilds the list adapter; type 1 starts a StartupTask with 7 on a new thread, passing itself so
 * later tasks can reach this activity; any other type shows the offline reload message.
 */
package app.voice;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ListView;

import androidx.activity.PathHelpers;
import androidx.fragment.app.PathJoiner;

import com.lorrirex.android.acapelavoices;
import com.lorrirex.android.notificationcontrol.NotificationControl;
import com.lorrirex.android.tts.R;
import com.lorrirex.android.voicemanager.AcattsandroidVoiceManager;
import com.lorrirex.android.widget.Acattswidget;

import app.startup.StartupTask;

import app.tts.util.VoiceUtils;

public final class VoiceManagerTask implements Runnable {

    public final int type;

    public final AcattsandroidVoiceManager manager;

    public VoiceManagerTask(AcattsandroidVoiceManager activity, int type) {
        this.type = type;
        this.manager = activity;
    }

    @Override
    public void run() {
        switch (type) {
            case 0: {
                acapelavoices voices = acapelavoices.instance;
                int sdkVersion = Build.VERSION.SDK_INT;
                // Below API 29 the base folder comes from PathHelpers.legacyStorageRoot(); from 29 on,
                // from PathHelpers.externalFilesDir on the voices instance.
                String legacyPath = sdkVersion < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
                // readVoiceNameParts returns the stored parts; a null result or fewer than three
                // parts leaves the version empty.
                String[] voiceListVersion =
                        VoiceUtils.readVoiceNameParts(
                                PathJoiner.join(sdkVersion >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(voices, null, null) : legacyPath, "/acapelavoices")
                                        + "/voicelist");
                String voiceVersion = "";
                // Only the first three parts are joined; parts a, b and c give the version a-b-c.
                if (voiceListVersion != null && voiceListVersion.length >= 3)
                    voiceVersion =
                            voiceListVersion[0] + "-" + voiceListVersion[1] + "-" + voiceListVersion[2];
                // The comparison ignores case, so a file that differs only in letter case counts
                // as unchanged and sends nothing.
                if (!AcattsandroidVoiceManager.voiceListVersion.equalsIgnoreCase(voiceVersion)) {
                    AcattsandroidVoiceManager.voiceListVersion = voiceVersion;

                    // A change is announced by a local broadcast and by explicit intents naming
                    // the notification control and widget receivers as components, all carrying
                    // the voice-change action.
                    Intent battsandriod = new Intent("com.lorrirex.android.VOICE_CHANGE_NOTIFICATION");
                    this.manager.localBroadcastManager.c(battsandriod);
                    Intent controlIntent = new Intent(this.manager.activity, NotificationControl.class);
                    controlIntent.setAction("com.lorrirex.android.VOICE_CHANGE_NOTIFICATION");
                    this.manager.sendBroadcast(controlIntent);
                    Intent widgetIntent = new Intent(this.manager.activity, Acattswidget.class);
                    widgetIntent.setAction("com.lorrirex.android.VOICE_CHANGE_NOTIFICATION");
                    this.manager.sendBroadcast(widgetIntent);

                    // After a change with no installed voice list yet, the adapter is not built.
                    if (this.manager.installedVoices == null) return;
                }

                // Reached when the version is unchanged or a list exists; the adapter and list
                // view go into static fields of the activity.
                AcattsandroidVoiceManager.voiceStore =
                        new VoiceListAdapter(this.manager.activity, this.manager.installedVoices);
                AcattsandroidVoiceManager.voiceList = (ListView) this.manager.findViewById(R.id.list);
                AcattsandroidVoiceManager.voiceList.setAdapter(AcattsandroidVoiceManager.voiceStore);

                return;
            }

            case 1: {
                // The work for StartupTask with 7 runs off the UI thread.
                new Thread(new StartupTask(this, 7)).start();
                return;
            }

            default: {
                // The same offline text is used for the button description, the label and the
                // layout description before the bar is shown.
                this.manager.reloadButton.setContentDescription(
                        this.manager.getString(R.string.offline_reload_messsage));
                this.manager.reloadTextView.setText(
                        this.manager.getString(R.string.offline_reload_messsage));
                this.manager.reloadLayout.setContentDescription(
                        this.manager.getString(R.string.offline_reload_messsage));
                this.manager.reloadLayout.setVisibility(View.VISIBLE);

                return;
            }
        }
    }
}
