package app.tasks;

import android.app.Activity;
import android.widget.ProgressBar;

import com.lorrirex.android.popupwindows.VoiceAutoInstall;
import com.lorrirex.android.tts.R;
import com.lorrirex.android.vaas.AcattsandroidVoiceDemoNoVaas;
import com.lorrirex.android.vaas.AcattsandroidVoiceDemoVaas;

/**
 * Pushes a download percentage to one of three screens, chosen by kind. Kind 0 is
 * VoiceAutoInstall, kind 1 is the no-vaas demo, and any other kind is the vaas demo.
 */
public final class DownloadProgressRunnable implements Runnable {
    public final int kind;
    public final Activity activity;
    public final int progress;

    /**
     * Arguments are activity, progress, kind. Progress comes before kind, the opposite of the
     * field order.
     */
    public DownloadProgressRunnable(Activity activity2, int i, int i2) {
        this.kind = i2;
        this.activity = activity2;
        this.progress = i;
    }

    @Override
    public final void run() {
        int i = this.kind;
        int i2 = this.progress;
        Activity activity2 = this.activity;
        switch (i) {
            case 0:
                VoiceAutoInstall voiceAutoInstall = (VoiceAutoInstall) activity2;
                ProgressBar progressBar = voiceAutoInstall.progressBar;
                progressBar.setProgress(i2);
                voiceAutoInstall.progressBar.setContentDescription(i2+"%");
                // Any value of 100 or more, including overshoot, switches the text to the
                // installing message.
                if (i2 >= 100) {
                    String str = voiceAutoInstall.voiceName + " (" + voiceAutoInstall.voicesInstalled + "/" + voiceAutoInstall.voicesToInstall + ")\n" + voiceAutoInstall.getString(R.string.installing_message);
                    voiceAutoInstall.statusText.setText(str);
                    voiceAutoInstall.statusText.setContentDescription(str);
                    return;
                }
                // For example, 42 gives "Name (2/5)" with the downloading message and " : 42%" on
                // the next line.
                String str2 = voiceAutoInstall.voiceName + " (" + voiceAutoInstall.voicesInstalled + "/" + voiceAutoInstall.voicesToInstall + ")\n" + voiceAutoInstall.getString(R.string.downloading_message) + " : " + i2 + "%";
                voiceAutoInstall.statusText.setText(str2);
                // Below 100, the spoken description is only the percentage, while the visible text
                // also carries the name and count.
                voiceAutoInstall.statusText.setContentDescription(i2+"%");
                return;
            case 1:
                AcattsandroidVoiceDemoNoVaas voiceDemoActivityNoVaas = (AcattsandroidVoiceDemoNoVaas) activity2;
                voiceDemoActivityNoVaas.progressBar.setProgress(i2);
                voiceDemoActivityNoVaas.progressBar.setContentDescription(i2+"%");
                // The demo screens show no voice name or count, just the message or the
                // percentage.
                if (i2 >= 100) {
                    voiceDemoActivityNoVaas.downloadStatusView.setText(voiceDemoActivityNoVaas.getString(R.string.installing_message));
                    voiceDemoActivityNoVaas.downloadStatusView.setContentDescription(voiceDemoActivityNoVaas.getString(R.string.installing_message));
                    return;
                }
                voiceDemoActivityNoVaas.downloadStatusView.setText(voiceDemoActivityNoVaas.getString(R.string.downloading_message) + " : " + i2 + "%");
                voiceDemoActivityNoVaas.downloadStatusView.setContentDescription(i2+"%");
                return;
            default:
                AcattsandroidVoiceDemoVaas acattsandroidVoiceDemoVaas = (AcattsandroidVoiceDemoVaas) activity2;
                acattsandroidVoiceDemoVaas.progressBar.setProgress(i2);
                acattsandroidVoiceDemoVaas.progressBar.setContentDescription(i2+"%");
                if (i2 >= 100) {
                    acattsandroidVoiceDemoVaas.statusText.setText(acattsandroidVoiceDemoVaas.getString(R.string.installing_message));
                    acattsandroidVoiceDemoVaas.statusText.setContentDescription(acattsandroidVoiceDemoVaas.getString(R.string.installing_message));
                    return;
                }
                acattsandroidVoiceDemoVaas.statusText.setText(acattsandroidVoiceDemoVaas.getString(R.string.downloading_message) + " : " + i2 + "%");
                acattsandroidVoiceDemoVaas.statusText.setContentDescription(i2+"%");
                return;
        }
    }
}
