/*
 * Applies a download status code to the task's view on the UI thread. Code 0 shows the downloading
 * text, 1 reveals the progress bar, 2 shows the success text, and any other code shows the error
 * text. Codes 2 and above hide the progress bar again, so it is visible only from code 1 until a
 * download ends.
 */
package jalvarel;

import android.view.View;

import com.lorrirex.android.mov.MovView;
import com.lorrirex.android.tts.R;

public final class StatusUpdater implements Runnable {
    public final int action;
    public final JalvaRelTask task;

    public final void run() {
        JalvaRelTask downloadTask;
        MovView movView;
        switch(this.action) {
            case 0:
                downloadTask = this.task;
                movView = downloadTask.view;
                movView.statusText.setText((CharSequence)movView.getString(R.string.downloading_message));
                break;
            case 1:
                this.task.view.progressBar.setVisibility(View.VISIBLE);
                break;
            case 2:
                downloadTask = this.task;
                movView = downloadTask.view;
                movView.statusText.setText((CharSequence)movView.getString(R.string.installation_success_message));
                downloadTask.view.progressBar.setVisibility(View.GONE);
                break;
            // Reached with code 3, which downloadVoice posts from its catch block.
            default:
                downloadTask = this.task;
                movView = downloadTask.view;
                movView.statusText.setText((CharSequence)movView.getString(R.string.voice_download_error));
                downloadTask.view.progressBar.setVisibility(View.GONE);
        }
    }

    public StatusUpdater(JalvaRelTask jalvaRelTask, int action) {
        this.action = action;
        this.task = jalvaRelTask;
    }

}
