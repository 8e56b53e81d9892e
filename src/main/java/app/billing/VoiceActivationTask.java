/*
 * Posted to the UI thread after a purchased voice is registered. Whatever the kind, it sets the
 * activity's rights to "1", switches the voice button icon to the download image and shows the
 * install prompt. It then logs the voice ID, flags the voice list for refresh and starts the
 * download.
 */
package app.billing;

import com.lorrirex.android.tts.R;
import com.lorrirex.android.vaas.AcattsandroidVoiceDemoNoVaas;

import garmedor.util.AppUtils;

// Marks the voice as activated and starts its download.
public final class VoiceActivationTask implements Runnable {

    /**
     * Picks a branch in run, but kind 1, kind 0 and any other value perform the same steps in the
     * same order.
     */
    public final int kind;
    public final AcattsandroidVoiceDemoNoVaas demo;

    public VoiceActivationTask(AcattsandroidVoiceDemoNoVaas activity, int kind) {
        this.kind = kind;
        this.demo = activity;
    }

    @Override
    public final void run() {
        AcattsandroidVoiceDemoNoVaas demoVaas = this.demo;
        switch (kind) {
            case 1:
                final String rights = "1";
                demoVaas.rights = rights;

                // The icon goes at the left of the button, with no top, right or bottom drawable.
                demoVaas.voiceButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.downloadwhite, 0, 0, 0);

                final int downloadMsgId = R.string.voice_download_install_click_message;
                final String title = demoVaas.getString(downloadMsgId);
                demoVaas.voiceInfoView.setText(title);

                String voiceId = demoVaas.voiceId;
                String str = "Voice activated: " + voiceId;

                AppUtils.writeLog("acapelavoices-demo-novaas", str);
                // The voice list is flagged for refresh before startDownload, the same order as
                // the Vaas path in DispatchTask, which writes the preference flag itself.
                AcattsandroidVoiceDemoNoVaas.setVoiceListRefresh(demoVaas);
                demoVaas.startDownload();
                return;

            case 0:
                AcattsandroidVoiceDemoNoVaas demo;

                demo = this.demo;
                demo.rights = "1";
                demo.voiceButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.downloadwhite, 0, 0, 0);
                demo.voiceInfoView.setText(demo.getString(R.string.voice_download_install_click_message));

                AppUtils.writeLog("acapelavoices-demo-novaas", "Voice activated: " + demo.voiceId);
                AcattsandroidVoiceDemoNoVaas.setVoiceListRefresh(demo);
                demo.startDownload();

                return;

            default:
                demo = this.demo;
                demo.rights = "1";
                demo.voiceButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.downloadwhite, 0, 0, 0);
                demo.voiceInfoView.setText(demo.getString(R.string.voice_download_install_click_message));

                AppUtils.writeLog("acapelavoices-demo-novaas", "Voice activated: " + demo.voiceId);
                AcattsandroidVoiceDemoNoVaas.setVoiceListRefresh(demo);
                demo.startDownload();

                return;
        }

    }

}
