/*
 * Handles seek bar moves in the voice picker. On each change it picks a preference key and
 * threshold by kind, updates the matching label, saves the adjusted value with commit, and
 * broadcasts it under the same key so the engine can apply it. Any kind other than 0 or 1 is
 * treated as volume. Touch start and stop events are ignored.
 */
package listeners;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.SeekBar;

import com.lorrirex.android.notificationcontrol.VoiceSelect;
import com.lorrirex.android.tts.R;

import broadcast.BroadcastHelper;

/**
 * The voice picker's seek bars: kind 0 stores the speed, 1 the pitch and 2 the volume, shows the
 * value (or, below the picker's threshold, the default label and the default value 0) and tells the engine.
 */
public final class VoiceSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int kind;
    public final VoiceSelect activity;
    public final SharedPreferences.Editor editor;

    public VoiceSeekBarListener(VoiceSelect activity, SharedPreferences.Editor editor, int kind) {
        this.activity = activity;
        this.editor = editor;
        this.kind = kind;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        String key;
        int threshold;
        switch (kind) {
            case 0:
                key = "ACA_VOICES_SPEED";
                threshold = activity.defaultSpeed;
                activity.sliderValueSpeed.setText(label(R.string.speed_button, progress, threshold));
                break;
            case 1:
                key = "ACA_VOICES_PITCH";
                threshold = activity.defaultPitch;
                activity.sliderValuePitch.setText(label(R.string.pitch_button, progress, threshold));
                break;
            default:
                key = "ACA_VOICES_VOLUME";
                threshold = activity.defaultVolume;
                activity.sliderValueVolume.setText(label(R.string.volume_button, progress, threshold));
                break;
        }
        // Below the threshold the label reads "Default", so the default value (0) is applied.
        int value = progress < threshold ? 0 : progress;
        editor.putInt(key, value);
        // commit writes synchronously, so the value is stored before the broadcast below announces
        // it.
        editor.commit();

        Intent intent = new Intent("com.lorrirex.android.UPDATE_SETTINGS_NOTIFICATION");
        // The extra reuses the preference key; for example, speed progress 40 with threshold 50
        // sends ACA_VOICES_SPEED as 0.
        intent.putExtra(key, value);
        BroadcastHelper.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Builds the name string, then " : ", then the default-value string when the value is under
     * the threshold, otherwise the number; for example, threshold 10 and value 12 give the name
     * followed by " : 12".
     */
    private String label(int name, int value, int threshold) {
        return activity.getString(name) + " : "
                + (value < threshold ? activity.getString(R.string.default_value) : String.valueOf(value));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
