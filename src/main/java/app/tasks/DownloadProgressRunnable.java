/*
 * Shows a download percentage on one of three activities, chosen by kind: 0 for VoiceAutoInstall,
 * 1 for the NoVaas demo and any other value for the Vaas demo. Each branch first sets the progress
 * bar and its accessibility description to the value. Below 100 it then shows a downloading
 * message with the percentage, and at 100 or above the installing message. It updates views, which
 * Android allows only on the UI thread.
 */
package app.tasks;

import android.app.Activity;

import com.lorrirex.android.popupwindows.VoiceAutoInstall;
import com.lorrirex.android.tts.R;
import com.lorrirex.android.vaas.AcattsandroidVoiceDemoNoVaas;
import com.lorrirex.android.vaas.AcattsandroidVoiceDemoVaas;

public final class DownloadProgressRunnable implements Runnable {
    public final int kind;
    public final Activity activity;
    public final int progress;

    public DownloadProgressRunnable(Activity activity, int progress, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public final void run() {
        // No clamping is done: the value goes to setProgress as given, and anything from 100 up
        // counts as finished.
        int progress = this.progress;
        switch (this.kind) {
            case 0:
                VoiceAutoInstall voiceAutoInstall = (VoiceAutoInstall) activity;
                voiceAutoInstall.progressBar.setProgress(progress);
                voiceAutoInstall.progressBar.setContentDescription(progress+"%");
                // Example: voiceName "A", voicesInstalled 2, voicesToInstall 3 and progress 100
                // show "A (2/3)" on one line and the installing message on the next.
                if (progress >= 100) {
                    String installingText = voiceAutoInstall.voiceName + " (" + voiceAutoInstall.voicesInstalled + "/" + voiceAutoInstall.voicesToInstall + ")\n" + voiceAutoInstall.getString(R.string.installing_message);
                    voiceAutoInstall.statusText.setText(installingText);
                    voiceAutoInstall.statusText.setContentDescription(installingText);
                    return;
                }
                // Example: progress 42 shows the same first line and then the downloading message
                // followed by " : 42%", while the content description is just "42%".
                String downloadingText = voiceAutoInstall.voiceName + " (" + voiceAutoInstall.voicesInstalled + "/" + voiceAutoInstall.voicesToInstall + ")\n" + voiceAutoInstall.getString(R.string.downloading_message) + " : " + progress + "%";
                voiceAutoInstall.statusText.setText(downloadingText);
                voiceAutoInstall.statusText.setContentDescription(progress+"%");
                return;
            case 1:
                AcattsandroidVoiceDemoNoVaas voiceDemoActivityNoVaas = (AcattsandroidVoiceDemoNoVaas) activity;
                voiceDemoActivityNoVaas.progressBar.setProgress(progress);
                voiceDemoActivityNoVaas.progressBar.setContentDescription(progress+"%");
                if (progress >= 100) {
                    // The demo activities show no voice name or count, only the message.
                    voiceDemoActivityNoVaas.downloadStatusView.setText(voiceDemoActivityNoVaas.getString(R.string.installing_message));
                    voiceDemoActivityNoVaas.downloadStatusView.setContentDescription(voiceDemoActivityNoVaas.getString(R.string.installing_message));
                    return;
                }
                voiceDemoActivityNoVaas.downloadStatusView.setText(voiceDemoActivityNoVaas.getString(R.string.downloading_message) + " : " + progress + "%");
                voiceDemoActivityNoVaas.downloadStatusView.setContentDescription(progress+"%");
                return;
            default:
                AcattsandroidVoiceDemoVaas acattsandroidVoiceDemoVaas = (AcattsandroidVoiceDemoVaas) activity;
                acattsandroidVoiceDemoVaas.progressBar.setProgress(progress);
                acattsandroidVoiceDemoVaas.progressBar.setContentDescription(progress+"%");
                if (progress >= 100) {
                    acattsandroidVoiceDemoVaas.statusText.setText(acattsandroidVoiceDemoVaas.getString(R.string.installing_message));
                    acattsandroidVoiceDemoVaas.statusText.setContentDescription(acattsandroidVoiceDemoVaas.getString(R.string.installing_message));
                    return;
                }
                acattsandroidVoiceDemoVaas.statusText.setText(acattsandroidVoiceDemoVaas.getString(R.string.downloading_message) + " : " + progress + "%");
                acattsandroidVoiceDemoVaas.statusText.setContentDescription(progress+"%");
                return;
        }
    }
}
