package readerui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.view.View;

import androidx.activity.PathHelpers;
import androidx.fragment.app.PathJoiner;

import app.tts.util.VoiceUtils;

import broadcast.BroadcastHelper;

import com.lorrirex.android.acapelavoices;
import com.lorrirex.android.helpview.HelpView;
import com.lorrirex.android.mov.MovView;
import com.lorrirex.android.quarivo.QuariVoView;
import com.lorrirex.android.settingsview.SettingsView;
import com.lorrirex.android.tts.R;
import com.lorrirex.android.voicemanager.AcattsandroidVoiceManager;
import com.lorrirex.android.voicereader.AcattsandroidVoiceReader;

import garmedor.util.AppUtils;

import java.io.File;
import java.util.Locale;

/**
 * Click handler of the reader. Mode 0 is the menu bar, as in the other screens (the reader's own
 * button does nothing). Mode 1 handles the reader's buttons: speak the text box with the speed and
 * pitch chosen in the options menu, stop, clear the text, and uninstall the voice being read.
 */
public final class ReaderClickListener implements View.OnClickListener {
    public final AcattsandroidVoiceReader reader;
    public final int mode;

    public ReaderClickListener(AcattsandroidVoiceReader reader, int mode) {
        this.reader = reader;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        final AcattsandroidVoiceReader reader = this.reader;
        switch (mode) {
            case 0: {
                Intent intent = new Intent();
                switch (v.getId()) {
                    case R.id.menubutton1:
                        intent.setClass(reader, AcattsandroidVoiceManager.class);
                        break;
                    case R.id.menubutton2:
                        intent.setClass(reader, MovView.class);
                        break;
                    case R.id.menubutton4:
                        intent.setClass(reader, QuariVoView.class);
                        break;
                    case R.id.menubutton5:
                        intent.setClass(reader, SettingsView.class);
                        break;
                    case R.id.menubutton6:
                        intent.setClass(reader, HelpView.class);
                        break;
                    default:
                        return;
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                reader.startActivity(intent);
                return;
            }
            default:
                switch (v.getId()) {
                    case R.id.speakButton:
                        if (reader.tts != null) {
                            reader.tts.setSpeechRate(reader.speedValue);
                            reader.tts.setPitch(reader.pitchValue);
                            reader.tts.speak(reader.textBox.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
                        }
                        return;
                    case R.id.stopButton:
                        if (reader.tts != null) {
                            reader.tts.stop();
                        }
                        return;
                    case R.id.clearTextButton:
                        reader.textBox.setText("");
                        return;
                    case R.id.voiceButton:
                        uninstallVoice();
                        return;
                    default:
                        return;
                }
        }
    }

    /**
     * Deletes the folder of the voice being read (after onInit voiceId holds its name, and the
     * folder is named after the lower-case id), tells the server the voice is owned but no longer
     * installed (rights "1") when an account is known, tells the engine and the voice list
     * (VOICE_CHANGE) and closes the reader. An empty id would name the whole voices folder.
     */
    public final void uninstallVoice() {
        if (reader.voiceId == null || reader.voiceId.contentEquals("")) {
            return;
        }
        final String id = reader.voiceId.toLowerCase(Locale.ENGLISH);
        int sdkVersion = Build.VERSION.SDK_INT;
        String voicesPath = PathJoiner.join(sdkVersion >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(acapelavoices.instance, null, null) : PathHelpers.legacyStorageRoot(), "/acapelavoices");
        VoiceUtils.deleteFileOrFolder(new File(voicesPath + "/" + id));
        AppUtils.writeLog("acapelavoices-voicereader", "Voice uninstalled : " + id);

        SharedPreferences preferences = reader.getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
        if (preferences.getString("ACA_ACCOUNT_ID", null) != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    reader.accountClient.startRequest(id, "1");
                }
            }).start();
        }
        BroadcastHelper.getInstance(reader).sendBroadcast(new Intent("com.lorrirex.android.VOICE_CHANGE_NOTIFICATION"));
        reader.finish();
    }
}
