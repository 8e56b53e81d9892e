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

/**
 * Collects recent logcat output in the background, then offers it as an email and closes the
 * activity once a mail app has been started.
 */
public final class CrashLogTask extends AsyncTask {
    public Activity activity;
    public String logText;
    public Process logcatProcess;
    public ProgressDialog progressDialog;

    @Override
    public final Object doInBackground(Object[] objArr) {
        try {
            // Dumps the last 500 log lines in threadtime format and exits, rather than streaming.
            this.logcatProcess = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-t", "500", "-v", "threadtime"});
            this.logText = CrashHandler.readStream(this.logcatProcess.getInputStream());
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            this.activity.runOnUiThread(() -> Toast.makeText(this.activity, e.toString(), 1).show());
            return null;
        }
    }

    /**
     * Kills the logcat process, if it started, when the task is cancelled.
     */
    @Override
    public final void onCancelled() {
        if (this.logcatProcess != null)
            this.logcatProcess.destroy();
    }

    @Override
    public final void onPostExecute(Object obj) {
        Void voidR = (Void) obj;
        ProgressDialog progressDialog2 = this.progressDialog;
        String str = "";
        progressDialog2.setMessage("Sending crash lo email ?");
        StringBuilder sb = new StringBuilder("crash log : \n\n\nLog:\n");
        sb.append(this.logText);
        String sb2 = sb.toString();
        int mode = CrashHandler.DEFAULT_VALUE;
        Intent intent = new Intent("android.intent.action.SEND");
        try {
            // Falls back to "original" when getprop fails or prints only whitespace.
            Process getprop = Runtime.getRuntime().exec(new String[]{"getprop", "ro.modversion"});
            try {
                str = CrashHandler.readStream(getprop.getInputStream()).trim();
            } finally {
                getprop.destroy();
            }
        } catch (Exception unused) {
        }
        if (str.length() == 0) {
            str = "original";
        }
        intent.putExtra("android.intent.extra.EMAIL", new String[]{"crashreports@voices.example", ""});
        Activity activity2 = this.activity;
        String string = activity2.getString(R.string.app_name);
        // Kept when the package lookup throws.
        String str3 = "unknown_version";
        try {
            str3 = activity2.getPackageManager().getPackageInfo(activity2.getPackageName(), 0).versionName;
        } catch (Exception unused2) {
        }
        Object[] objArr = {string, str3, Build.MODEL, str, Build.FINGERPRINT};
        intent.putExtra("android.intent.extra.SUBJECT", MessageFormat.format("{0} {1} native crash ({2}, {3}, {4})", objArr));
        intent.setType("message/rfc822");
        if (sb2 == null) {
            sb2 = "";
        }
        intent.putExtra("android.intent.extra.TEXT", sb2);
        // The activity finishes only if the first startActivity succeeds. If the chooser is
        // needed, it stays open.
        boolean z = true;
        try {
            activity2.startActivity(intent);
        } catch (ActivityNotFoundException unused3) {
            try {
                activity2.startActivity(Intent.createChooser(intent, null));
            } catch (Exception e) {
                e.printStackTrace();
            }
            z = false;
        }
        this.progressDialog.dismiss();
        if (z) {
            this.activity.finish();
        }
    }
}
