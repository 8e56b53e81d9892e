package listeners;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.SeekBar;

import com.lorrirex.android.notificationcontrol.VoiceSelect;
import com.lorrirex.android.tts.R;

import broadcast.BroadcastHelper;

/**
 * The voice picker's seek bars: kind 0 stores the speed, 1 the pitch and 2 the volume, shows the
 * value (or the default label below the picker's threshold) and tells the engine.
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
        switch (kind) {
            case 0:
                key = "ACA_VOICES_SPEED";
                activity.sliderValueSpeed.setText(label(R.string.speed_button, progress, activity.defaultSpeed));
                break;
            case 1:
                key = "ACA_VOICES_PITCH";
                activity.sliderValuePitch.setText(label(R.string.pitch_button, progress, activity.defaultPitch));
                break;
            default:
                key = "ACA_VOICES_VOLUME";
                activity.sliderValueVolume.setText(label(R.string.volume_button, progress, activity.defaultVolume));
                break;
        }
        editor.putInt(key, progress);
        editor.commit();

        Intent intent = new Intent("com.lorrirex.android.UPDATE_SETTINGS_NOTIFICATION");
        intent.putExtra(key, progress);
        BroadcastHelper.getInstance(activity).sendBroadcast(intent);
    }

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
