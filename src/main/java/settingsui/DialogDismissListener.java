/*
 * Click handler that dismisses the dialog it holds; action values 0, 1 and any other all reach the
 * same dismiss call.
 */
package settingsui;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissListener implements View.OnClickListener {
    public final Dialog dialog;
    /**
     * Only chooses a switch branch; it does not change what a click does.
     */
    public final int action;

    public DialogDismissListener(Dialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                // Dismiss the dialog
                dialog.dismiss();
                return;
            case 1:
                // Dismiss the dialog
                dialog.dismiss();
                return;
        }

        // Dismiss the dialog
        dialog.dismiss();

    }
}
