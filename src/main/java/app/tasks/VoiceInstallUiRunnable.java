/*
 * Runs UI work for the voice installer, picked by kind. Kind 0 builds and shows the download
 * dialog and starts the current voice's download; 1 shows a voice-installed toast; any other kind
 * shows a download error toast. Kind 0 reads voiceName, voiceId, voiceLanguage and the counters
 * that VoiceInstallThread sets before posting it, so those must be in place when it runs.
 */
package app.tasks;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.PathHelpers;

import com.lorrirex.android.popupwindows.VoiceAutoInstall;
import com.lorrirex.android.tts.R;

public final class VoiceInstallUiRunnable implements Runnable {
    public final int kind;
    public final VoiceAutoInstall installer;

    public VoiceInstallUiRunnable(VoiceAutoInstall voiceAutoInstall, int kind) {
        this.kind = kind;
        this.installer = voiceAutoInstall;
    }

    @Override
    public final void run() {
        VoiceAutoInstall voiceAutoInstall = this.installer;
        switch (this.kind) {
            case 0:
                // The activity content is swapped for a blank layout and the download popup is
                // built in the installer's dialog; progressBar and statusText are stored on the
                // installer for the progress updates that follow.
                voiceAutoInstall.setContentView(R.layout.blank);
                voiceAutoInstall.linearDisplay = (LinearLayout) voiceAutoInstall.findViewById(R.id.linearLayoutMain);
                voiceAutoInstall.dialog.setContentView(R.layout.popupdownload);
                voiceAutoInstall.progressBar = (ProgressBar) voiceAutoInstall.dialog.findViewById(R.id.progressBar);
                voiceAutoInstall.statusText = (TextView) voiceAutoInstall.dialog.findViewById(R.id.textViewDownloadStatus);
                StringBuilder sb = new StringBuilder();
                // Example: voiceName "A", voicesInstalled 1 and voicesToInstall 3 give "A (1/3)"
                // with the contacting server message on the next line.
                sb.append(voiceAutoInstall.voiceName + " (" + voiceAutoInstall.voicesInstalled + "/" + voiceAutoInstall.voicesToInstall + ")\n" + voiceAutoInstall.getString(R.string.contacting_server_message));
                String status = sb.toString();
                voiceAutoInstall.statusText.setText(status);
                voiceAutoInstall.statusText.setContentDescription(status);
                voiceAutoInstall.statusText.setTextColor(Color.WHITE);
                // Back presses and outside touches do not close the dialog, so the user leaves it
                // through the cancel button.
                voiceAutoInstall.dialog.setCancelable(false);
                Window window = voiceAutoInstall.dialog.getWindow();
                // A transparent window background.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                voiceAutoInstall.progressBar.setContentDescription(voiceAutoInstall.getString(R.string.downloading_message));
                voiceAutoInstall.progressBar.requestFocus();
                Button button = (Button) voiceAutoInstall.dialog.findViewById(R.id.nokButton);
                button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cross, 0, 0, 0);
                button.setContentDescription(voiceAutoInstall.getString(R.string.cancel_button));
                button.setOnClickListener(new ViewClickHandler(this, 6));
                voiceAutoInstall.dialog.show();
                PathHelpers.logDebug(new StringBuilder("Start downloading voice package : "), voiceAutoInstall.voiceId, "voices-newssettings");
                // The download is started here on the UI thread, while the posting thread stays
                // blocked on downloadLock until downloadEnded becomes true.
                voiceAutoInstall.installer.download(voiceAutoInstall.voiceId, voiceAutoInstall.voiceLanguage);
                return;
            case 1:
                Toast installedToast = Toast.makeText(voiceAutoInstall.getBaseContext(), voiceAutoInstall.getString(R.string.voice_installed_message), Toast.LENGTH_LONG);
                // Both toasts use LENGTH_LONG at the bottom of the screen and the activity's base
                // context.
                installedToast.setGravity(Gravity.BOTTOM, 0, 0);
                installedToast.show();
                return;
            default:
                Toast errorToast = Toast.makeText(voiceAutoInstall.getBaseContext(), voiceAutoInstall.getString(R.string.voice_download_error), Toast.LENGTH_LONG);
                errorToast.setGravity(Gravity.BOTTOM, 0, 0);
                errorToast.show();
                return;
        }
    }
}
