/*
 * Runs one of three dialog button actions chosen by action: 0 restores the user dictionary archive
 * and unpacks it, 1 saves that archive to Downloads, and any other value dismisses the dialog and
 * asks a HelpView to mail the log. Cases 0 and 1 cast the activity to SettingsView while the
 * default casts it to HelpView, so the activity passed in must match the action. Both file cases
 * work on acapelavoices/userdicos.zip under a storage root that switches at Android Q. Each caught
 * failure is logged under the acapelavoices-settings tag and shown as a long, vertically centered
 * failure toast.
 */
package settingsui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.activity.PathHelpers;

import com.lorrirex.android.acapelavoices;
import com.lorrirex.android.helpview.HelpView;
import com.lorrirex.android.settingsview.SettingsView;
import com.lorrirex.android.tts.R;

import app.quarivo.DicoFiles;
import garmedor.util.AppUtils;
import app.tts.util.VoiceUtils;

import java.io.File;

public final class DictionaryActionListener implements View.OnClickListener {
    /**
     * 0 restores, 1 backs up, and every other value sends the log mail.
     */
    public final int action;
    public final Dialog dialog;
    public final Activity activity;

    public DictionaryActionListener(Activity activity, Dialog dialog, int action) {
        this.action = action;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = this.activity;
        Dialog dialog = this.dialog;
        switch (action) {
            case 0: {
                SettingsView settingsView = (SettingsView) activity;
                // Case 0 dismisses the dialog before any file work; case 1 dismisses it only after
                // a successful save.
                dialog.dismiss();
                StringBuilder archiveBuilder = new StringBuilder();
                acapelavoices app = acapelavoices.instance;
                int sdkVersion = Build.VERSION.SDK_INT;
                // legacyPath is only read below Android Q; from Q on, PathHelpers.externalFilesDir
                // supplies the root instead.
                String legacyPath = sdkVersion < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
                String archivePath = archiveBuilder
                        .append((sdkVersion >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(app, null, null) : legacyPath) + "/acapelavoices")
                        .append("/userdicos.zip").toString();
                File archive = new File(archivePath);
                // Both try blocks set this one flag, so a failed restore does not stop the unzip
                // attempt, and either failure suppresses the success toast.
                boolean failed = false;
                try {
                    // The unzip below reads the same userdicos.zip path this call receives, so the
                    // restore must come first.
                    DicoFiles.restoreBackupFromDownloads(settingsView, archive);
                } catch (Exception exception) {
                    failed = true;
                    AppUtils.writeLog("acapelavoices-settings", exception.toString());
                    Toast toast = Toast.makeText(settingsView.getBaseContext(), settingsView.getString(R.string.failure), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
                try {
                    StringBuilder path = new StringBuilder();
                    Context appContext = acapelavoices.instance;
                    int sdkVersionTwo = Build.VERSION.SDK_INT;
                    String pathOne;
                    if (sdkVersionTwo >= Build.VERSION_CODES.Q) {
                        // getExternalFilesDir can return null when storage is unavailable, and the
                        // resulting exception lands in the catch below.
                        pathOne = appContext.getExternalFilesDir(null).getAbsolutePath();
                    } else {
                        pathOne = Environment.getExternalStorageDirectory().getAbsolutePath();
                    }
                    String zipPath = path.append(pathOne + "/acapelavoices").append("/userdicos.zip").toString();
                    Context appContextTwo = acapelavoices.instance;
                    String pathTwo;
                    if (sdkVersionTwo >= Build.VERSION_CODES.Q) {
                        pathTwo = appContextTwo.getExternalFilesDir(null).getAbsolutePath();
                    } else {
                        pathTwo = Environment.getExternalStorageDirectory().getAbsolutePath();
                    }
                    String voicesDirectory = pathTwo + "/acapelavoices";
                    // Example: with root /storage/x the archive
                    // /storage/x/acapelavoices/userdicos.zip is unpacked into
                    // /storage/x/acapelavoices/userdicos.
                    VoiceUtils.unzip(zipPath, voicesDirectory + "/userdicos");
                } catch (Exception exception) {
                    failed = true;
                    AppUtils.writeLog("acapelavoices-settings", exception.toString());
                    Toast toast = Toast.makeText(settingsView.getBaseContext(), settingsView.getString(R.string.failure), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
                // The reload runs after both steps, whatever their outcome; success is shown only
                // when neither failed.
                VoiceUtils.sendForceReloadBroadcast(settingsView);
                // The failure toast has already been shown, so the method leaves without the
                // success toast.
                if (failed) {
                    return;
                }
                Toast successToast = Toast.makeText(settingsView.getBaseContext(), settingsView.getString(R.string.success), Toast.LENGTH_LONG);
                successToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                successToast.show();
                return;
            }
            case 1: {
                SettingsView settingsView = (SettingsView) activity;
                try {
                    StringBuilder path = new StringBuilder();
                    Context appContext = acapelavoices.instance;
                    String pathOne;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        pathOne = appContext.getExternalFilesDir(null).getAbsolutePath();
                    } else {
                        pathOne = Environment.getExternalStorageDirectory().getAbsolutePath();
                    }

                    String zipPath = path.append(pathOne + "/acapelavoices").append("/userdicos.zip").toString();
                    // Any exception from building the path or saving skips the dismiss and success
                    // toast below.
                    DicoFiles.saveBackupToDownloads(settingsView, new File(zipPath));
                } catch (Exception exception) {
                    Toast toast = Toast.makeText(settingsView.getBaseContext(), settingsView.getString(R.string.failure), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                    AppUtils.writeLog("acapelavoices-settings", exception.toString());
                    // Returning here leaves the dialog open after a failed save.
                    return;
                }
                dialog.dismiss();
                Toast successToast = Toast.makeText(settingsView.getBaseContext(), settingsView.getString(R.string.success), Toast.LENGTH_LONG);
                successToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                successToast.show();
                return;
            }
            default:
                // The activity must be a HelpView in this branch, otherwise the cast throws
                // ClassCastException.
                dialog.dismiss();
                ((HelpView) activity).sendLogMail();
                return;
        }
    }
}
