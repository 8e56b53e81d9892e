/*
 * Runs one of two background network jobs for a MovView, chosen by the mode given at construction.
 * Mode 0 downloads a voice archive into a folder under the storage root and posts progress for
 * each chunk. It then unzips and deletes the archive, and once the view's pending download count
 * reaches zero it rebuilds the installed voice data and reloads the view. Any other mode fetches a
 * JSON array of voices, stores it on the view and reports the outcome. UI changes go through the
 * view's runOnUiThread as StatusUpdater, ProgressUpdater or MovStatusUpdater runnables, whose
 * integer codes select what is shown.
 */
package jalvarel;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.os.Environment;
import android.util.Log;

import com.lorrirex.android.acapelavoices;
import com.lorrirex.android.mov.MovView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;

import app.quarivo.DicoFiles;
import garmedor.util.AppUtils;
import app.tts.util.VoiceUtils;

public final class JalvaRelTask extends AsyncTask {
    /**
     * Selects the job: 0 downloads and installs an archive, and any other value fetches the voice
     * list. Because it is fixed at construction, every callback of one instance takes the same
     * branch.
     */
    public final int mode;
    /**
     * View whose status text, progress bar and voice state the task changes; the posted runnables
     * reach it through the task.
     */
    public final MovView view;

    /**
     * Both branches do nothing, because progress reaches the UI through ProgressUpdater runnables
     * posted from the background work rather than through publishProgress.
     */
    @Override
    public final void onProgressUpdate(Object[] values) {
        switch (this.mode) {
            case 0:
                break;
            default:
                break;
        }
    }

    /**
     * Both jobs cast params to String[], so callers must pass strings; the returned status string
     * goes on to onPostExecute.
     */
    @Override
    public final Object doInBackground(Object[] params) {
        switch (this.mode) {
            case 0:
                return downloadVoice((String[]) params);
            default:
                return await((String[]) params);
        }
    }

    /**
     * The result is ignored in both modes, since the final status has already been posted from the
     * background work.
     */
    @Override
    public final void onPostExecute(Object result) {
        switch (this.mode) {
            case 0:
                break;
            default:
                break;
        }
    }

    /**
     * Posts the first status before background work starts: StatusUpdater code 0 shows the
     * downloading text in mode 0, and MovStatusUpdater code 0 shows the contacting-server text
     * otherwise.
     */
    @Override
    public final void onPreExecute() {
        switch (this.mode) {
            case 0:
                view.runOnUiThread(new StatusUpdater(this, 0));
                super.onPreExecute();
                return;
            default:
                view.runOnUiThread(new MovStatusUpdater(this, 0));
                super.onPreExecute();
                return;
        }
    }


    // Storage root is shared external storage before Android 10 and app-specific storage from Android 10 on.
    private String downloadVoice(String[] params) {
        // Expects params[0] to be the archive URL; when more than two params are given, params[1]
        // is a version string and params[2] a voice name, both used only after the last pending
        // download. Any exception is logged, reported through StatusUpdater code 3 and returned as
        // "Download error".
        try {
            // Code 1 makes the progress bar visible before any bytes arrive.
            view.runOnUiThread(new StatusUpdater(this, 1));
            // The archive is saved under the view's current voice file name, not a name taken from
            // the URL.
            String fileName = view.voiceFileName;
            // Version and voice name stay empty unless more than two params are given.
            String version = "";
            String voiceName = "";
            if (params.length > 2) {
                String versionParam = params[1];
                // Keeps the text before the first dot and appends ".1", so "3.7.2" becomes "3.1".
                // A version with no dot makes indexOf return -1, substring then throws, and the
                // outer catch reports a download error.
                version = versionParam.substring(0, versionParam.indexOf(".")) + ".1";
                voiceName = params[2];
            }
            URL url = new URL(params[0]);
            URLConnection urlConnection = url.openConnection();
            urlConnection.connect();
            // The connection opened above supplies only the content length; the bytes come from a
            // second connection that url.openStream() opens.
            InputStream inputStream = url.openStream();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, 8192);
            // Total expected bytes, which divides the received count in the progress calculation;
            // URLConnection returns -1 when the server sends no length.
            int contentLength = urlConnection.getContentLength();
            Context context = acapelavoices.instance;
            int sdkInt = Build.VERSION.SDK_INT;
            String storageDir;
            if (sdkInt < VERSION_CODES.Q) {
                Environment.getExternalStorageDirectory().getAbsolutePath();
                storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            } else {
                storageDir = "";
            }
            if (sdkInt >= VERSION_CODES.Q) {
                context.getExternalFilesDir(null).getAbsolutePath();
                storageDir = context.getExternalFilesDir(null).getAbsolutePath();
            }
            // Each later step rebuilds this folder path from the same sdkInt and context, so the
            // archive, the unzip target and the scanned folder are one and the same place.
            String folder = storageDir + "/acapelavoices";
            File file = new File(folder);
            // The result of mkdirs is not checked, so a failure to create the folder shows up when
            // FileOutputStream opens the archive path.
            if (!file.exists())
                file.mkdirs();
            context = acapelavoices.instance;
            if (sdkInt < VERSION_CODES.Q) {
                Environment.getExternalStorageDirectory().getAbsolutePath();
                storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            } else {
                storageDir = "";
            }
            if (sdkInt >= VERSION_CODES.Q) {
                context.getExternalFilesDir(null).getAbsolutePath();
                storageDir = context.getExternalFilesDir(null).getAbsolutePath();
            }
            folder = storageDir + "/acapelavoices";
            String archivePath = folder + "/" + fileName;
            // FileOutputStream truncates any existing file with the same name.
            OutputStream outputStream = new FileOutputStream(archivePath);
            byte[] buffer = new byte[2048];
            long total = 0;
            int count;
            try {
                while ((count = bufferedInputStream.read(buffer)) != -1) {
                    total += count;
                    outputStream.write(buffer, 0, count);
                    // Percentage of bytes received so far: 51,200 of 204,800 bytes gives
                    // 100*51200/204800 = 25. Multiplying as a long before dividing keeps integer
                    // division from yielding 0 until the end and keeps large files from
                    // overflowing an int.
                    long progress = 100L * total / contentLength;
                    // Each chunk gets a new runnable carrying its own value, so a UI update that
                    // runs late still shows the percentage of its own chunk.
                    view.runOnUiThread(new ProgressUpdater(this, progress));
                }
                outputStream.flush();
            } finally {
                // Both streams are closed even when a read or write throws, and that exception
                // still reaches the outer catch.
                outputStream.close();
                bufferedInputStream.close();
            }
            context = acapelavoices.instance;
            if (sdkInt < VERSION_CODES.Q) {
                Environment.getExternalStorageDirectory().getAbsolutePath();
                storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            } else {
                storageDir = "";
            }
            if (sdkInt >= VERSION_CODES.Q) {
                context.getExternalFilesDir(null).getAbsolutePath();
                storageDir = context.getExternalFilesDir(null).getAbsolutePath();
            }
            folder = storageDir + "/acapelavoices";
            archivePath = folder + "/" + fileName;
            context = acapelavoices.instance;
            if (sdkInt < VERSION_CODES.Q) {
                Environment.getExternalStorageDirectory().getAbsolutePath();
                storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            } else {
                storageDir = "";
            }
            if (sdkInt >= VERSION_CODES.Q) {
                context.getExternalFilesDir(null).getAbsolutePath();
                storageDir = context.getExternalFilesDir(null).getAbsolutePath();
            }
            // Extracts into the same voices folder that holds the archive.
            MovView.unzip(archivePath, storageDir + "/acapelavoices");
            context = acapelavoices.instance;
            if (sdkInt < VERSION_CODES.Q) {
                Environment.getExternalStorageDirectory().getAbsolutePath();
                storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            } else {
                storageDir = "";
            }
            if (sdkInt >= VERSION_CODES.Q) {
                context.getExternalFilesDir(null).getAbsolutePath();
                storageDir = context.getExternalFilesDir(null).getAbsolutePath();
            }
            folder = storageDir + "/acapelavoices";
            archivePath = folder + "/" + fileName;
            // The archive is deleted only after unzip returns normally; if unzip throws, the catch
            // skips this step and the file stays.
            new File(archivePath).delete();
            context = acapelavoices.instance;
            if (sdkInt < VERSION_CODES.Q) {
                Environment.getExternalStorageDirectory().getAbsolutePath();
                Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            if (sdkInt >= VERSION_CODES.Q) {
                context.getExternalFilesDir(null).getAbsolutePath();
                context.getExternalFilesDir(null).getAbsolutePath();
            }
            // The pending count lives on the view, and only the task that brings it to zero runs
            // the install steps below. A failed download skips this decrement, so for that batch
            // the count never reaches zero.
            --this.view.pendingDownloads;
            if (this.view.pendingDownloads == 0) {
                context = acapelavoices.instance;
                if (sdkInt < VERSION_CODES.Q) {
                    Environment.getExternalStorageDirectory().getAbsolutePath();
                    storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
                } else {
                    storageDir = "";
                }
                if (sdkInt >= VERSION_CODES.Q) {
                    context.getExternalFilesDir(null).getAbsolutePath();
                    storageDir = context.getExternalFilesDir(null).getAbsolutePath();
                }
                String voicesFolder = storageDir + "/acapelavoices";
                // Final steps run in a fixed order: process the voices folder, record the version
                // for the voice name, convert the ini files, post the success status, then reload
                // the voices and refresh the view.
                MovView.processVoiceFolder(new File(voicesFolder));
                VoiceUtils.writeVoiceVersion(voiceName, version);
                context = acapelavoices.instance;
                if (sdkInt < VERSION_CODES.Q) {
                    Environment.getExternalStorageDirectory().getAbsolutePath();
                    storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
                } else {
                    storageDir = "";
                }
                if (sdkInt >= VERSION_CODES.Q) {
                    context.getExternalFilesDir(null).getAbsolutePath();
                    storageDir = context.getExternalFilesDir(null).getAbsolutePath();
                }
                folder = storageDir + "/acapelavoices";
                File voicesDir = new File(folder);
                DicoFiles.convertIniFiles(voicesDir);
                this.view.runOnUiThread(new StatusUpdater(this, 2));
                // loadVoices and refreshView run here on the background thread, unlike the status
                // change posted just before them.
                this.view.loadVoices();
                this.view.refreshView();
            }
            // Goes to onPostExecute, which ignores it.
            return "Download success";
        } catch (Exception exception) {
            Log.e("acapelavoices-mov", "Download error : " + exception.getMessage());
            this.view.runOnUiThread(new StatusUpdater(this, 3));
            return "Download error";
        }
    }

    /**
     * Fetches the text at params[0], parses it as a JSON array and stores it on the view. It posts
     * code 1 when the body contains "error" and "expired", code 2 when it contains "error" only,
     * and then code 3 for an empty array or code 4 otherwise. It always returns an empty string.
     */
    private String await(String[] params) {
        InputStream inputStream = null;
        try {
            String str = params[0];
            URL url = new URL(str);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            // Reading times out after 10 s and connecting after 15 s; a timeout throws and is only
            // logged.
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            // The response code is read but not checked; for error statuses getInputStream throws,
            // which leads to the catch.
            httpURLConnection.getResponseCode();
            inputStream = httpURLConnection.getInputStream();
            StringBuilder stringBuilder = new StringBuilder();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 1000);
            String line;
            // readLine drops line breaks, so the joined body has none, and JSON parsing does not
            // need them.
            while ((line = bufferedReader.readLine()) != null)
                stringBuilder.append(line);
            inputStream.close();
            // A body that contains "error" still goes on to be parsed; if it is not a JSON array
            // the parse throws and only a log entry follows the status already posted.
            if (stringBuilder.toString().contains("error")) {
                if (stringBuilder.toString().contains("expired")) {
                    view.runOnUiThread(new MovStatusUpdater(this, 1));
                } else {
                    view.runOnUiThread(new MovStatusUpdater(this, 2));
                }
            }
            String json = stringBuilder.toString();
            // Replaces the view's voice JSON from this background thread before code 4 makes the
            // UI thread rebuild the spinner from it.
            view.voicesJson = new JSONArray(json);
            if (view.voicesJson.length() == 0) {
                view.runOnUiThread(new MovStatusUpdater(this, 3));
            } else {
                view.runOnUiThread(new MovStatusUpdater(this, 4));
            }
        } catch (Exception exception) {
            // Errors are only logged and no status is posted, so unless an error status was posted
            // earlier the text stays at the contacting-server message.
            AppUtils.writeLog("acapelavoices-mov", exception.getMessage());
        } finally {
            // The try may already have closed the stream; this close covers the path where an
            // exception skipped it.
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (Exception exception) {
                    AppUtils.writeLog("acapelavoices-mov", exception.getMessage());
                }
        }
        return "";
    }

    /**
     * onPreExecute, doInBackground and onPostExecute all switch on the mode, so it must be set
     * before execute.
     */
    public JalvaRelTask(MovView view, int mode) {
        super();
        this.mode = mode;
        this.view = view;
    }

}
