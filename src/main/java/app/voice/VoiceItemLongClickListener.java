/*
 * Makes the long-pressed voice the default voice when the force-default preference is on. type 0
 * serves the voice manager list and checks the voice version first; any other type serves MovView
 * and skips that check. Both build a language-and-name string, pass it with the voicelist file
 * path to VoiceUtils.addLineUnique, log and toast the change, then announce it through a local
 * broadcast and explicit broadcasts to the notification control and widget receivers.
 */
package app.voice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.activity.PathHelpers;
import androidx.core.app.VoiceListReloadTask;
import androidx.fragment.app.PathJoiner;

import com.lorrirex.android.acapelavoices;
import com.lorrirex.android.mov.MovView;
import com.lorrirex.android.notificationcontrol.NotificationControl;
import com.lorrirex.android.tts.R;
import com.lorrirex.android.widget.Acattswidget;

import app.startup.StartupTask;

import app.tts.util.VoiceUtils;

import garmedor.util.AppUtils;

import java.util.HashMap;

public final class VoiceItemLongClickListener implements AdapterView.OnItemLongClickListener {

    /**
     * A VoiceListTask for type 0 and a StartupTask otherwise, matching the casts below.
     */
    public final Runnable target;
    public final int type;

    public VoiceItemLongClickListener(Runnable target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public boolean onItemLongClick(AdapterView l, View v, int position, long id) {
        switch (type) {
            case 0: {
                VoiceListTask task = (VoiceListTask) target;
                // Both branches read the gate from the same private preferences file that
                // VoiceChangeReceiver writes its refresh flag to.
                SharedPreferences unique_id =
                        ((VoiceManagerTask) task.holder.target)
                                .manager.getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
                // With the preference off nothing changes, yet true is still returned, so the long
                // press is consumed.
                if (unique_id.getBoolean("ACA_FORCE_DEFAULTVOICE_USE", false)) {
                    ((VoiceManagerTask) task.holder.target).manager.getClass();
                    ((VoiceManagerTask) task.holder.target).manager.retryCount = position;
                    String lang =
                            (String)
                                    ((HashMap<?, ?>) ((VoiceManagerTask) task.holder.target).manager.installedVoices
                                            .get(position))
                                            .get("lang");
                    String name =
                            (String)
                                    ((HashMap<?, ?>) ((VoiceManagerTask) task.holder.target).manager.installedVoices
                                            .get(((VoiceManagerTask) task.holder.target).manager.retryCount))
                                            .get("name");
                    // checkVoiceVersion takes the id and ms fields of the pressed row, the same
                    // check that lowers rights on a tap.
                    boolean versionCheck =
                            VoiceUtils.checkVoiceVersion(
                                    (String)
                                            ((HashMap<?, ?>) ((VoiceManagerTask) task.holder.target)
                                                    .manager.installedVoices.get(position))
                                                    .get("id"),
                                    (String)
                                            ((HashMap<?, ?>) ((VoiceManagerTask) task.holder.target)
                                                    .manager.installedVoices.get(position))
                                                    .get("ms"));

                    // A failed version check leaves the default unchanged and returns false,
                    // reporting the long press as not consumed.
                    if (!versionCheck) return false;

                    // The voice string joins the ISO language tag of lang, a hyphen and the voice
                    // name.
                    String voice = PathHelpers.joinParts(VoiceUtils.toIsoLanguageTag(lang), "-", name);

                    acapelavoices voices = acapelavoices.instance;
                    int sdkVersion = Build.VERSION.SDK_INT;
                    // From API 29 the voicelist file lives under the external files directory of
                    // the shared voices instance, and below that under the legacy storage root;
                    // legacyPath is only filled for the older case.
                    String legacyPath = sdkVersion < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
                    VoiceUtils.addLineUnique(
                            PathJoiner.join(sdkVersion >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(voices, null, null) : legacyPath, "/acapelavoices")
                                    + "/voicelist",
                            voice);
                    AppUtils.writeLog("acapelavoices-voicemanager", "Default Voice set : " + voice);
                    Toast toast =
                            Toast.makeText(
                                    ((VoiceManagerTask) task.holder.target).manager.getBaseContext(),
                                    ((VoiceManagerTask) task.holder.target).manager.getString(R.string.default_voice_set_message),
                                    Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                    // Reloads the manager list with mode 1 so the new default shows up; the empty
                    // string is its only argument.
                    new VoiceListReloadTask(((VoiceManagerTask) task.holder.target).manager, 1).execute("");

                    // The same action goes out three ways: as a local broadcast, and as explicit
                    // intents naming the notification control and widget receivers as components.
                    Intent battsandriod = new Intent("com.lorrirex.android.VOICE_CHANGE_NOTIFICATION");
                    ((VoiceManagerTask) task.holder.target).manager.localBroadcastManager.c(battsandriod);
                    Intent controlIntent =
                            new Intent(((VoiceManagerTask) task.holder.target).manager.activity,
                                    NotificationControl.class);
                    controlIntent.setAction("com.lorrirex.android.VOICE_CHANGE_NOTIFICATION");
                    ((VoiceManagerTask) task.holder.target).manager.sendBroadcast(controlIntent);
                    Intent widgetIntent =
                            new Intent(((VoiceManagerTask) task.holder.target).manager.activity, Acattswidget.class);
                    widgetIntent.setAction("com.lorrirex.android.VOICE_CHANGE_NOTIFICATION");
                    ((VoiceManagerTask) task.holder.target).manager.sendBroadcast(widgetIntent);
                }

                // Reached both when the preference is off and after a successful update.
                return true;
            }

            default: {
                StartupTask startupTask = (StartupTask) target;
                SharedPreferences unique_id =
                        ((MovView) startupTask.target)
                                .getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
                // Same preference gate as type 0, but no version check is made before setting the
                // default.
                if (unique_id.getBoolean("ACA_FORCE_DEFAULTVOICE_USE", false)) {
                    ((MovView) startupTask.target).selectedPosition = position;
                    String lang =
                            (String) ((HashMap<?, ?>) ((MovView) startupTask.target).voices.get(position)).get("lang");
                    String name =
                            (String)
                                    ((HashMap<?, ?>) ((MovView) startupTask.target).voices.get(((MovView) startupTask.target).selectedPosition))
                                            .get("name");
                    String id_ =
                            (String) ((HashMap<?, ?>) ((MovView) startupTask.target).voices.get(position)).get("id");

                    String voice = PathHelpers.joinParts(VoiceUtils.toIsoLanguageTag(lang), "-", name);

                    acapelavoices voices = acapelavoices.instance;
                    int sdkVersion = Build.VERSION.SDK_INT;
                    String legacyPath = sdkVersion < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
                    // The path choice matches the type 0 branch.
                    VoiceUtils.addLineUnique(
                            PathJoiner.join(sdkVersion >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(voices, null, null) : legacyPath, "/acapelavoices")
                                    + "/voicelist",
                            voice);
                    AppUtils.writeLog("acapelavoices-mov", "Default Voice set : " + voice);
                    Toast toast =
                            Toast.makeText(
                                    ((MovView) startupTask.target).getBaseContext(),
                                    ((MovView) startupTask.target).getString(R.string.default_voice_set_message),
                                    Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                    // Unlike type 0, no list reload task is started; the view is refreshed
                    // directly after the broadcasts instead.
                    Intent battsandriod = new Intent("com.lorrirex.android.VOICE_CHANGE_NOTIFICATION");
                    ((MovView) startupTask.target).localBroadcastManager.c(battsandriod);
                    Intent controlIntent =
                            new Intent(((MovView) startupTask.target).context, NotificationControl.class);
                    controlIntent.setAction("com.lorrirex.android.VOICE_CHANGE_NOTIFICATION");
                    ((MovView) startupTask.target).sendBroadcast(controlIntent);
                    Intent widgetIntent = new Intent(((MovView) startupTask.target).context, Acattswidget.class);
                    widgetIntent.setAction("com.lorrirex.android.VOICE_CHANGE_NOTIFICATION");
                    ((MovView) startupTask.target).sendBroadcast(widgetIntent);
                    ((MovView) startupTask.target).refreshView();
                }
            }
        }

        // Reached by the MovView branch, which consumes the long press whether or not the
        // preference is on.
        return true;
    }
}
