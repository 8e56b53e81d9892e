/*
 * Resets the user dictionaries: it deletes the userdicos folder inside the acapelavoices
 * directory, runs DicoFiles.convertIniFiles on that acapelavoices directory, sends a forced reload
 * broadcast, and then shows a success toast and dismisses the dialog. Both paths use the storage
 * root that switches at Android Q, with PathHelpers.externalFilesDir from Q on and
 * legacyStorageRoot before it.
 */
package settingsui;

import android.app.Dialog;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.activity.PathHelpers;
import androidx.fragment.app.PathJoiner;

import com.lorrirex.android.acapelavoices;
import com.lorrirex.android.settingsview.SettingsView;
import com.lorrirex.android.tts.R;

import app.quarivo.DicoFiles;
import app.tts.util.VoiceUtils;

import java.io.File;

public final class DictionaryResetListener implements View.OnClickListener {
    public final Dialog dialog;
    /**
     * Receives the reload broadcast call, while view supplies the context and strings for the
     * toast.
     */
    public final SettingsView refreshView;
    public final SettingsView view;

    public DictionaryResetListener(SettingsView view, SettingsView refreshView, Dialog dialog) {
        this.view = view;
        this.refreshView = refreshView;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        acapelavoices app = acapelavoices.instance;
        int sdkVersion = Build.VERSION.SDK_INT;
        String legacyPath = sdkVersion < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
        // path1 nests /userdicos inside the same /acapelavoices folder that path2 below names.
        String path1 = PathJoiner.join(PathJoiner.join(sdkVersion >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(app, null, null) : legacyPath, "/acapelavoices"), "/userdicos");
        // Exceptions from the delete or the conversion are not caught here, so they would skip the
        // reload, toast and dismiss.
        DicoFiles.deleteFile(new File(path1));
        acapelavoices appTwo = acapelavoices.instance;
        String legacyPathTwo = sdkVersion < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
        String path2 = PathJoiner.join(sdkVersion >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(appTwo, null, null) : legacyPathTwo, "/acapelavoices");
        DicoFiles.convertIniFiles(new File(path2));
        // The reload is sent only after the delete and conversion have returned.
        VoiceUtils.sendForceReloadBroadcast(this.refreshView);
        SettingsView settingsView = this.view;
        Toast toast = Toast.makeText(settingsView.getBaseContext(), settingsView.getString(R.string.success), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
        dialog.dismiss();
    }
}
