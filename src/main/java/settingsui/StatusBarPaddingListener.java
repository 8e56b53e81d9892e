package settingsui;

import android.view.View;
import android.view.WindowInsets;

import com.lorrirex.android.mov.MovView;

import movdata.MovData;

/**
 * One insets handler shared by several screens. The kind only picks which static field is read
 * before the same top padding is applied.
 */
public final class StatusBarPaddingListener implements View.OnApplyWindowInsetsListener {
    public final int kind;

    public StatusBarPaddingListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        // Every branch pads the same way, so repeated inset dispatches overwrite the padding
        // rather than add to it. For example, a 24px status bar gives (0, 24, 0, 0) on every call.
        // setPadding also resets left, right and bottom to 0, which replaces any padding set on
        // this view elsewhere. The insets are returned unchanged, so children still receive them.
        switch (kind) {
            case 0: {
                // Get the status bar height
                int statusBarHeight = insets.getInsets(WindowInsets.Type.statusBars()).top;

                // Apply the status bar height as top padding
                view.setPadding(0, statusBarHeight, 0, 0);
                return insets;
            }
            case 1: {
                // Get the status bar height
                int statusBarHeight = insets.getInsets(WindowInsets.Type.statusBars()).top;

                // Apply the status bar height as top padding
                view.setPadding(0, statusBarHeight, 0, 0);
                return insets;
            }
            case 2: {
                // Get the status bar height
                int statusBarHeight = insets.getInsets(WindowInsets.Type.statusBars()).top;

                // Apply the status bar height as top padding
                view.setPadding(0, statusBarHeight, 0, 0);
                return insets;
            }
            case 3: {
                // Get the status bar height
                int statusBarHeight = insets.getInsets(WindowInsets.Type.statusBars()).top;

                // Apply the status bar height as top padding
                view.setPadding(0, statusBarHeight, 0, 0);
                return insets;
            }
            case 4: {
                // Get the status bar height
                int statusBarHeight = insets.getInsets(WindowInsets.Type.statusBars()).top;

                // Apply the status bar height as top padding
                view.setPadding(0, statusBarHeight, 0, 0);
                return insets;
            }
            case 5: {
                // Get the status bar height
                int statusBarHeight = insets.getInsets(WindowInsets.Type.statusBars()).top;

                // Apply the status bar height as top padding
                view.setPadding(0, statusBarHeight, 0, 0);
                return insets;
            }
            case 6: {
                // Get the status bar height
                int statusBarHeight = insets.getInsets(WindowInsets.Type.statusBars()).top;

                // Apply the status bar height as top padding
                view.setPadding(0, statusBarHeight, 0, 0);
                return insets;
            }
            case 7: {
                // Get the status bar height
                int statusBarHeight = insets.getInsets(WindowInsets.Type.statusBars()).top;

                // Apply the status bar height as top padding
                view.setPadding(0, statusBarHeight, 0, 0);
                return insets;
            }
        }

        // Reached for any kind outside 0 to 7, including negative values.
        MovData movData = MovView.movData;
        // Get the status bar height
        int statusBarHeight = insets.getInsets(WindowInsets.Type.statusBars()).top;

        // Apply the status bar height as top padding
        view.setPadding(0, statusBarHeight, 0, 0);
        return insets;
    }
}
