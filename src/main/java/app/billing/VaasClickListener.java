/*
 * Dispatches clicks for the Vaas voice demo screen, with kind choosing one of three roles. Kind 0
 * cancels a voice download and closes its dialog, and kind 1 opens one of six screens by menu
 * button id. Any other kind handles the demo buttons. The speak button starts a SpeakThread of
 * kind 1, which does the network work off the UI thread. The voice button either starts a download
 * or passes the first pending item to billingClient.d, using the busy and pendingItems state that
 * BillingListener2 leaves on the activity.
 */
package app.billing;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.h_2;

import com.lorrirex.android.quarivo.QuariVoView;
import com.lorrirex.android.helpview.HelpView;
import com.lorrirex.android.mov.MovView;
import com.lorrirex.android.settingsview.SettingsView;
import com.lorrirex.android.tts.R;
import com.lorrirex.android.vaas.AcattsandroidVoiceDemoVaas;
import com.lorrirex.android.voicemanager.AcattsandroidVoiceManager;
import com.lorrirex.android.voicereader.AcattsandroidVoiceReader;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.n_2;

import garmedor.util.AppUtils;
import app.voice.VoiceDownloader;
import app.observer.Observer;

import java.util.ArrayList;

public final class VaasClickListener implements View.OnClickListener {
    public final int kind;
    public final AcattsandroidVoiceDemoVaas activity;

    public VaasClickListener(AcattsandroidVoiceDemoVaas activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                AcattsandroidVoiceDemoVaas vaasActivity = activity;
                VoiceDownloader voiceDownloader = vaasActivity.downloader;
                Observer observer = voiceDownloader.observer;
                // observer is null until a download has started, so only a running download is
                // flagged.
                if (observer != null) {
                    observer.cancelled = true;
                }
                // finished is set even when there is no observer, so the downloader is marked done
                // before the dialog closes.
                voiceDownloader.finished = true;
                vaasActivity.downloadDialog.dismiss();
                return;
            case 1:
                Intent intent = new Intent();
                int id = view.getId();
                AcattsandroidVoiceDemoVaas menuActivity = activity;
                switch (id) {
                    // Each menu button opens its screen from the current activity with the same
                    // intent flags; ids not listed here do nothing.
                    case R.id.menubutton1:
                        intent.setClass(menuActivity, AcattsandroidVoiceManager.class);
                        intent.setFlags(131072);
                        menuActivity.startActivity(intent);
                        return;
                    case R.id.menubutton2:
                        intent.setClass(menuActivity, MovView.class);
                        intent.setFlags(131072);
                        menuActivity.startActivity(intent);
                        return;
                    case R.id.menubutton3:
                        intent.setClass(menuActivity, AcattsandroidVoiceReader.class);
                        intent.setFlags(131072);
                        menuActivity.startActivity(intent);
                        return;
                    case R.id.menubutton4:
                        intent.setClass(menuActivity, QuariVoView.class);
                        intent.setFlags(131072);
                        menuActivity.startActivity(intent);
                        return;
                    case R.id.menubutton5:
                        intent.setClass(menuActivity, SettingsView.class);
                        intent.setFlags(131072);
                        menuActivity.startActivity(intent);
                        return;
                    case R.id.menubutton6:
                        intent.setClass(menuActivity, HelpView.class);
                        intent.setFlags(131072);
                        menuActivity.startActivity(intent);
                        return;
                    default:
                        return;
                }
            default:
                int id2 = view.getId();
                AcattsandroidVoiceDemoVaas demoActivity = activity;
                switch (id2) {
                    case R.id.clearTextButton:
                        demoActivity.textBox.setText("");
                        return;
                    case R.id.speakButton:
                        Button button = demoActivity.speakButton;
                        // The wait animation starts here; the stop button puts the play icon back.
                        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.waitanim, 0, 0, 0);
                        ((AnimationDrawable) button.getCompoundDrawables()[0]).start();
                        // The thread is given this listener because SpeakThread reads the activity
                        // back by casting it to VaasClickListener.
                        SpeakThread speakThread = new SpeakThread(this, 1);
                        speakThread.start();
                        return;
                    case R.id.stopButton:
                        MediaPlayer mediaPlayer = (MediaPlayer) demoActivity.player.f;
                        // The player may be null, in which case stopping is skipped; the icon is
                        // reset either way.
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                        }
                        demoActivity.speakButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play, 0, 0, 0);
                        return;
                    case R.id.voiceButton:
                        // Only a voiceRights value equal to "1" starts the download directly,
                        // without going through billing.
                        if (demoActivity.voiceRights.contentEquals("1")) {
                            demoActivity.startDownload();
                            return;
                        }
                        // Without busy set, a click does nothing; BillingListener2 sets busy when
                        // it issues its query.
                        if (demoActivity.busy) {
                            ArrayList arrayList = demoActivity.pendingItems;
                            // A null or empty list, as left by a failed or empty query, shows the
                            // error toast instead of calling the billing client.
                            if (arrayList == null || arrayList.size() <= 0) {
                                AppUtils.writeLog("vendorvoices-demo-vaas", "skuDetailsList empty");
                                Toast makeText = Toast.makeText(demoActivity.getBaseContext(), demoActivity.getString(R.string.purchase_error), 1);
                                makeText.setGravity(16, 0, 0);
                                makeText.show();
                                return;
                            }
                            h_2 billingSetup = new h_2(3);
                            billingSetup.e = new f_2(0);
                            // Only the first pending item is passed on; the query that filled the
                            // list named a single voiceId.
                            n_2 item = (n_2) demoActivity.pendingItems.get(0);
                            ArrayList arrayList2 = new ArrayList();
                            arrayList2.add(item);
                            billingSetup.d = arrayList2;
                            d_2 billingClient = demoActivity.billingClient;
                            g_2 purchaseParams = billingSetup.a();
                            billingClient.d(demoActivity, purchaseParams);
                            return;
                        }
                        return;
                    default:
                        return;
                }
        }
    }
}
