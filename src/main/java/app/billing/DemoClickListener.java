/*
 * Handles clicks on the voice demo screen, and kind decides what a click does. Kind 1 serves the
 * menu buttons and opens the matching screen. Kind 0 cancels a voice download, and any other kind
 * serves the sample and voice buttons. Every branch works through the activity given at
 * construction, using its installer, download dialog and sample button.
 */
package app.billing;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.lorrirex.android.quarivo.QuariVoView;
import com.lorrirex.android.helpview.HelpView;
import com.lorrirex.android.mov.MovView;
import com.lorrirex.android.settingsview.SettingsView;
import com.lorrirex.android.tts.R;
import com.lorrirex.android.vaas.AcattsandroidVoiceDemoNoVaas;
import com.lorrirex.android.voicemanager.AcattsandroidVoiceManager;
import com.lorrirex.android.voicereader.AcattsandroidVoiceReader;

import app.observer.Observer;
import app.voice.VoiceDownloader;

public final class DemoClickListener implements View.OnClickListener {

    /**
     * Picks the branch in onClick: 1 for menu buttons, 0 for the download cancel button, and any
     * other value for the sample and voice buttons.
     */
    public final int kind;
    public final AcattsandroidVoiceDemoNoVaas activity;

    public DemoClickListener(AcattsandroidVoiceDemoNoVaas activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {

        AcattsandroidVoiceDemoNoVaas demoVaas = activity;
        switch (kind) {

            case 1:

                // Menu options

                Intent intent = new Intent();
                // The clicked view's id picks the target screen. An id not listed falls to default
                // and starts nothing.
                switch (view.getId()) {
                    case R.id.menubutton1:
                        intent.setClass(demoVaas, AcattsandroidVoiceManager.class);
                        // REORDER_TO_FRONT brings an existing instance of the target activity to
                        // the top of the task instead of creating another, so repeated menu taps
                        // do not stack copies of the same screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        demoVaas.startActivity(intent);
                        break;
                    case R.id.menubutton2:
                        intent.setClass(demoVaas, MovView.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        demoVaas.startActivity(intent);
                        break;
                    case R.id.menubutton3:
                        intent.setClass(demoVaas, AcattsandroidVoiceReader.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        demoVaas.startActivity(intent);
                        break;
                    case R.id.menubutton4:
                        intent.setClass(demoVaas, QuariVoView.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        demoVaas.startActivity(intent);
                        break;
                    case R.id.menubutton5:
                        intent.setClass(demoVaas, SettingsView.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        demoVaas.startActivity(intent);
                        break;
                    case R.id.menubutton6:
                        intent.setClass(demoVaas, HelpView.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        demoVaas.startActivity(intent);
                        break;
                    default:
                }

                return;

            case 0:
                // Stop the download and close its dialog
                VoiceDownloader installer = demoVaas.installer;
                Observer observer = installer.observer;
                // The observer may be null. Then only the finished flag is raised before the
                // dialog is dismissed.
                if (observer != null) {
                    observer.cancelled = true;
                }

                installer.finished = true;
                demoVaas.downloadDialog.dismiss();

                return;

            default:
                int id = view.getId();

                // Any id other than the sample button returns after this block. Only the voice
                // button starts a purchase, and other ids do nothing.
                if (id != R.id.sampleButton) {

                    if (id == R.id.voiceButton) {

                        String accountId = AcattsandroidVoiceDemoNoVaas.accountId;

                        demoVaas.startPurchase();

                    }

                    return;
                }

                // Play the sample text while a wait animation runs

                demoVaas.sampleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.waitanim, 0, 0, 0);

                // The drawable just placed at the left (index 0) is read back and started. An
                // AnimationDrawable shows only its first frame until start is called.
                AnimationDrawable waitAnimation = (AnimationDrawable) demoVaas.sampleButton.getCompoundDrawables()[0];
                waitAnimation.start();

                // Speaking runs on its own thread, so the click handler returns at once and the
                // wait animation keeps running.
                new SpeakThread(this, 0).start();

        }

    }

}
