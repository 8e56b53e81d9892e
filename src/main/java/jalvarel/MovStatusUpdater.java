/*
 * Applies a status code from the voice-list fetch to the MovView on the UI thread. Codes 0 to 3
 * set the status text to the contacting, expired or login message, and codes 1 to 3 also write a
 * log line. Any other code reloads the voices, copies the view's voice list into a String array
 * for a new spinner adapter and installs a selection listener. It then clears the status text and
 * refreshes the view.
 */
package jalvarel;

import com.lorrirex.android.mov.MovView;
import com.lorrirex.android.tts.R;

import app.quarivo.LanguageSpinnerAdapter;
import garmedor.util.AppUtils;
import app.voiceswitch.SpinnerSelectionListener;

public final class MovStatusUpdater implements Runnable {
    /**
     * Selects the branch taken in run and is fixed at construction.
     */
    public final int action;
    public final JalvaRelTask task;

    public final void run() {
        JalvaRelTask downloadTask;
        MovView movView;
        switch(this.action) {
            case 0:
                downloadTask = this.task;
                movView = downloadTask.view;
                movView.statusText.setText((CharSequence)movView.getString(R.string.contacting_server_message));
                break;
            case 1:
                AppUtils.writeLog("acapelavoices-mov", "MOV voices expired");
                downloadTask = this.task;
                movView = downloadTask.view;
                movView.statusText.setText((CharSequence)movView.getString(R.string.error_mov_expired));
                break;
            case 2:
                AppUtils.writeLog("acapelavoices-mov", " No MOV voices found ");
                downloadTask = this.task;
                movView = downloadTask.view;
                movView.statusText.setText((CharSequence)movView.getString(R.string.error_mov_login));
                break;
            case 3:
                AppUtils.writeLog("acapelavoices-mov", " No MOV voices found ");
                downloadTask = this.task;
                movView = downloadTask.view;
                movView.statusText.setText((CharSequence)movView.getString(R.string.error_mov_login));
                break;
            default:
                // Reached with code 4 after a non-empty voice array; loadVoices must run first so
                // that voiceList is current when it is sized and copied.
                JalvaRelTask ownerTask = this.task;
                ownerTask.view.loadVoices();
                // Because the array is sized to voiceList, toArray fills this array and returns it
                // rather than allocating another.
                ownerTask.view.voiceNames = new String[ownerTask.view.voiceList.size()];
                movView = ownerTask.view;
                movView.voiceNames = (String[])movView.voiceList.toArray(movView.voiceNames);
                ownerTask.view.voiceSpinner.setAdapter(new LanguageSpinnerAdapter(ownerTask, ownerTask.view, ownerTask.view.voiceNames, 1));
                ownerTask.view.voiceSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(1));
                ownerTask.view.statusText.setText((CharSequence)"");
                ownerTask.view.refreshView();
        }
    }

    public MovStatusUpdater(JalvaRelTask movTask, int mode) {
        super();
        this.action = mode;
        this.task = movTask;
    }

}
