package settingsui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.lorrirex.android.settingsview.SettingsView;

import broadcast.BroadcastHelper;

/**
 * Kind 0 sets speed, 1 pitch and 2 volume. Any other kind sets the punctuation pause. values must
 * hold one entry per list row, because position indexes it directly and a shorter array throws
 * ArrayIndexOutOfBoundsException.
 */
public final class VoiceSettingPickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final int[] values;
    public final SettingsView settingsView;
    public final AlertDialog dialog;
    public final SharedPreferences.Editor editor;

    public VoiceSettingPickListener(SettingsView settingsView, SharedPreferences.Editor editor, int[] values, AlertDialog dialog, int kind) {
        this.kind = kind;
        this.settingsView = settingsView;
        this.editor = editor;
        this.values = values;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View clickedView, int position, long id) {
        // Each branch stores the value under the same key that it then puts in the broadcast
        // extra. Receivers can therefore read either one.
        switch (kind) {
            case 0: {
                // Save the selected speed value
                int value = values[position];
                SharedPreferences.Editor prefsEditor = editor;
                prefsEditor.putInt("ACA_VOICES_SPEED", value);
                // commit writes synchronously, so the preference is already updated when the
                // broadcast below is sent.
                prefsEditor.commit();

                // Create and send an intent to update the speed setting
                Intent intent = new Intent("com.lorrirex.android.UPDATE_SETTINGS_NOTIFICATION");
                intent.putExtra("ACA_VOICES_SPEED", values[position]);
                BroadcastHelper.getInstance(settingsView.activity).sendBroadcast(intent);

                // Close the dialog
                dialog.cancel();
                // cancel rather than dismiss, so any cancel listener on the dialog also runs.
                return;
            }
            case 1: {
                // Save the selected pitch value
                int value = values[position];
                SharedPreferences.Editor prefsEditor = editor;
                prefsEditor.putInt("ACA_VOICES_PITCH", value);
                prefsEditor.commit();

                // Create and send an intent to update the pitch setting
                Intent intent = new Intent("com.lorrirex.android.UPDATE_SETTINGS_NOTIFICATION");
                intent.putExtra("ACA_VOICES_PITCH", values[position]);
                BroadcastHelper.getInstance(settingsView.activity).sendBroadcast(intent);

                // Close the dialog
                dialog.cancel();
                return;
            }
            case 2: {
                // Save the selected volume value
                int value = values[position];
                SharedPreferences.Editor prefsEditor = editor;
                prefsEditor.putInt("ACA_VOICES_VOLUME", value);
                prefsEditor.commit();

                // Create and send an intent to update the volume setting
                Intent intent = new Intent("com.lorrirex.android.UPDATE_SETTINGS_NOTIFICATION");
                intent.putExtra("ACA_VOICES_VOLUME", values[position]);
                BroadcastHelper.getInstance(settingsView.activity).sendBroadcast(intent);

                // Close the dialog
                dialog.cancel();
                return;
            }
        }

        // Save the selected punctuation pause value
        int value = values[position];
        SharedPreferences.Editor prefsEditor = editor;
        prefsEditor.putInt("ACA_VOICES_PUNCTUATION_PAUSE", value);
        prefsEditor.commit();

        // Create and send an intent to update the punctuation pause setting
        Intent intent = new Intent("com.lorrirex.android.UPDATE_SETTINGS_NOTIFICATION");
        intent.putExtra("ACA_VOICES_PUNCTUATION_PAUSE", values[position]);
        BroadcastHelper.getInstance(settingsView.activity).sendBroadcast(intent);

        // Close the dialog
        dialog.cancel();

    }
}
