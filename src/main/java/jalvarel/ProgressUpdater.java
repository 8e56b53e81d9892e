/*
 * Shows one download percentage on the task's view: the progress bar value, the bar's
 * accessibility description and the status text.
 */
package jalvarel;

import com.lorrirex.android.tts.R;

public final class ProgressUpdater implements Runnable {
    public final JalvaRelTask task;
    public final long progress;

    public final void run() {
        JalvaRelTask downloadTask = this.task;
        // The value is narrowed to int for the progress bar; downloadVoice passes percentages.
        downloadTask.view.progressBar.setProgress((int)this.progress);
        downloadTask.view.progressBar.setContentDescription(this.progress + "%");
        downloadTask.view.statusText.setText((CharSequence)(downloadTask.view.getString(R.string.downloading_message) + " : " + this.progress + "%"));
    }

    public ProgressUpdater(JalvaRelTask jalvaRelTask, long progress) {
        this.task = jalvaRelTask;
        this.progress = progress;
    }

}
