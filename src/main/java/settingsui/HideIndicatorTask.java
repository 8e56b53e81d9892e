/*
 * Runnable that hides the voice switch layout of a SettingsView by setting it to GONE, which also
 * removes its space from the layout, unlike INVISIBLE. Kind values 0, 1 and any other all take
 * this same step.
 */
package settingsui;

import android.view.View;

import com.lorrirex.android.settingsview.SettingsView;

public final class HideIndicatorTask implements Runnable {
    /**
     * Only selects a switch branch; every branch hides the same layout.
     */
    public final int kind;
    public final SettingsView settingsView;

    public HideIndicatorTask(SettingsView view, int kind) {
        this.kind = kind;
        settingsView = view;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Hide the view
                settingsView.voiceSwitchLayout.setVisibility(View.GONE);
                return;
            case 1:
                // Hide the view
                settingsView.voiceSwitchLayout.setVisibility(View.GONE);
                return;
        }

        // Hide the view
        settingsView.voiceSwitchLayout.setVisibility(View.GONE);

    }
}
