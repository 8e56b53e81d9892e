package settingsui;

import android.view.View;
import android.view.WindowInsets;
import android.widget.ListView;

import com.lorrirex.android.quarivo.QuariVoView;
import com.lorrirex.android.mainmenu.MainMenu;
import com.lorrirex.android.mov.MovView;
import com.lorrirex.android.settingsview.SettingsView;
import com.lorrirex.android.vaas.AcattsandroidVoiceDemoNoVaas;
import com.lorrirex.android.vaas.AcattsandroidVoiceDemoVaas;
import com.lorrirex.android.voicemanager.AcattsandroidVoiceManager;
import com.lorrirex.android.voicereader.AcattsandroidVoiceReader;
import com.lorrirex.android.voiceswitch.VoiceSwitchView;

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
                // Static read of the owning screen's field; the value is not used
                int settingsValue = SettingsView.ZERO;
                // Get the status bar height
                int statusBarHeight = insets.getInsets(WindowInsets.Type.statusBars()).top;

                // Apply the status bar height as top padding
                view.setPadding(0, statusBarHeight, 0, 0);
                return insets;
            }
            case 1: {
                String demoValue = AcattsandroidVoiceDemoNoVaas.accountId;
                // Get the status bar height
                int statusBarHeight = insets.getInsets(WindowInsets.Type.statusBars()).top;

                // Apply the status bar height as top padding
                view.setPadding(0, statusBarHeight, 0, 0);
                return insets;
            }
            case 2: {
                String demoValue = AcattsandroidVoiceDemoVaas.savedText;
                // Get the status bar height
                int statusBarHeight = insets.getInsets(WindowInsets.Type.statusBars()).top;

                // Apply the status bar height as top padding
                view.setPadding(0, statusBarHeight, 0, 0);
                return insets;
            }
            case 3: {
                ListView listView = AcattsandroidVoiceManager.voiceList;
                // Get the status bar height
                int statusBarHeight = insets.getInsets(WindowInsets.Type.statusBars()).top;

                // Apply the status bar height as top padding
                view.setPadding(0, statusBarHeight, 0, 0);
                return insets;
            }
            case 4: {
                String readerValue = AcattsandroidVoiceReader.savedText;
                // Get the status bar height
                int statusBarHeight = insets.getInsets(WindowInsets.Type.statusBars()).top;

                // Apply the status bar height as top padding
                view.setPadding(0, statusBarHeight, 0, 0);
                return insets;
            }
            case 5: {
                int switchValue = VoiceSwitchView.defaultIndex;
                // Get the status bar height
                int statusBarHeight = insets.getInsets(WindowInsets.Type.statusBars()).top;

                // Apply the status bar height as top padding
                view.setPadding(0, statusBarHeight, 0, 0);
                return insets;
            }
            case 6: {
                String dictionaryName = QuariVoView.dictionaryName;
                // Get the status bar height
                int statusBarHeight = insets.getInsets(WindowInsets.Type.statusBars()).top;

                // Apply the status bar height as top padding
                view.setPadding(0, statusBarHeight, 0, 0);
                return insets;
            }
            case 7: {
                String menuValue = MainMenu.oneOne;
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
