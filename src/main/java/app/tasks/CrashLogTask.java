/*
 * Collects a recent logcat dump on a worker thread, then on the UI thread turns it into an email
 * intent. The subject carries the app name, app version, device model, the ro.modversion property
 * and the build fingerprint. The activity and progressDialog fields must be set before execute,
 * since both are used without checks. doInBackground writes logText and logcatProcess, which
 * onPostExecute and onCancelled then read.
 */
package app.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.lorrirex.android.popupwindows.CrashHandler;
import com.lorrirex.android.tts.R;

import java.io.IOException;
import java.text.MessageFormat;

public final class CrashLogTask extends AsyncTask {
    public Activity activity;
    public String logText;
    public Process logcatProcess;
    public ProgressDialog progressDialog;

    @Override
    public final Object doInBackground(Object[] params) {
        try {
            // "-d" dumps the buffer and exits instead of streaming, so the read below can finish;
            // "-t 500" keeps only the last 500 lines, in threadtime format.
            this.logcatProcess = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-t", "500", "-v", "threadtime"});
            this.logText = CrashHandler.readStream(this.logcatProcess.getInputStream());
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            // doInBackground runs off the UI thread, so the toast is posted to it; logText stays
            // null on this path.
            this.activity.runOnUiThread(() -> Toast.makeText(this.activity, e.toString(), Toast.LENGTH_LONG).show());
            return null;
        }
    }

    /**
     * Kills the logcat process, if it started, when the task is cancelled.
     */
    @Override
    public final void onCancelled() {
        // logcatProcess is still null when cancellation comes before exec has returned.
        if (this.logcatProcess != null)
            this.logcatProcess.destroy();
    }

    @Override
    public final void onPostExecute(Object result) {
        String modVersion = "";
        this.progressDialog.setMessage("Sending crash lo email ?");
        StringBuilder sb = new StringBuilder("crash log : \n\n\nLog:\n");
        sb.append(this.logText);
        String body = sb.toString();
        Intent intent = new Intent(Intent.ACTION_SEND);
        try {
            // A failure reading ro.modversion is swallowed so the email still goes out; an empty
            // or missing value becomes "original" below.
            Process getprop = Runtime.getRuntime().exec(new String[]{"getprop", "ro.modversion"});
            try {
                modVersion = CrashHandler.readStream(getprop.getInputStream()).trim();
            } finally {
                getprop.destroy();
            }
        } catch (Exception unused) {
        }
        if (modVersion.length() == 0) {
            modVersion = "original";
        }
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"crashreports@voices.example", ""});
        String appName = activity.getString(R.string.app_name);
        String versionName = "unknown_version";
        try {
            versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception unused2) {
        }
        // Example: with an empty modversion the subject reads "<app name> <version> native crash
        // (<model>, original, <fingerprint>)"; a failed package lookup puts "unknown_version" in
        // the second slot.
        intent.putExtra(Intent.EXTRA_SUBJECT, MessageFormat.format("{0} {1} native crash ({2}, {3}, {4})", appName, versionName, Build.MODEL, modVersion, Build.FINGERPRINT));
        intent.setType("message/rfc822");
        if (body == null) {
            body = "";
        }
        intent.putExtra(Intent.EXTRA_TEXT, body);
        boolean startedDirectly = true;
        // The first attempt sends the intent straight to a matching app; a chooser is tried only
        // when none is found, and then startedDirectly is false so the activity is kept open.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException unused3) {
            try {
                activity.startActivity(Intent.createChooser(intent, null));
            } catch (Exception e) {
                e.printStackTrace();
            }
            startedDirectly = false;
        }
        this.progressDialog.dismiss();
        if (startedDirectly) {
            this.activity.finish();
        }
    }
}
