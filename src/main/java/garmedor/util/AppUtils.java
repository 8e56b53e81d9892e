/*
 * App-wide helpers for storage paths, list persistence, a device identifier, a connectivity check,
 * file logging and status-bar styling. Each new AppUtils instance picks filesDir by API level and
 * derives voicesDir from it, and writeLog builds fresh instances to find where logfile.txt lives.
 * saveList and loadList pair up through Java serialization of an ArrayList in a private app file
 * under the same filename. The methods that touch files (saveList, loadList and writeLog) ignore
 * IOException instead of reporting it.
 */
package garmedor.util;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.PathHelpers;

import com.lorrirex.android.acapelavoices;
import com.lorrirex.android.tts.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public final class AppUtils {
    /**
     * Permission sets for runtime requests. PERMISSIONS_STORAGE and PERMISSIONS_LEGACY share the
     * two storage entries and GET_ACCOUNTS, and only PERMISSIONS_STORAGE adds READ_CONTACTS.
     */
    public static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static final String[] PERMISSIONS_LEGACY = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.GET_ACCOUNTS
    };

    public static final String[] PERMISSIONS_NOTIFICATION = {
            Manifest.permission.POST_NOTIFICATIONS
    };

    /**
     * Both start empty and are set in the constructor. filesDir gets exactly one value because the
     * two API-level checks below are complementary.
     */
    public String filesDir = "";
    public String voicesDir = "";

    public AppUtils() {
        // The app instance read from the static field is the context for the scoped external files
        // directory on Q and above.
        acapelavoices app = acapelavoices.instance;

        // The storage root depends on the API level
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            filesDir = PathHelpers.legacyStorageRoot();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            filesDir = PathHelpers.externalFilesDir(app, null, null);
        }

        // voicesDir is built from filesDir and "/acapelavoices" through PathHelpers.appendPair;
        // writeLog needs this directory to exist already.
        voicesDir = PathHelpers.appendPair(new StringBuilder(), filesDir, "/acapelavoices");

    }

    // Serialize the list into a private app file
    public static void saveList(Context context, ArrayList myList, String filename) {
        FileOutputStream fileOutputStream;
        try {
            // MODE_PRIVATE replaces any existing file of that name, so each call keeps only the
            // latest list.
            fileOutputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            try {
                // writeObject serializes the list and its elements. An element that isn't
                // Serializable raises NotSerializableException, an IOException, which the empty
                // catch drops, so the caller gets no signal.
                objectOutputStream.writeObject(myList);
            } finally {
                objectOutputStream.close();
            }
        } catch (IOException e) {
        }

    }

    public static String getDeviceId() {

        // Joins BOARD, BRAND and DEVICE with "-", then passes that builder, "-" and MODEL to
        // PathHelpers.appendPair. The value depends only on build properties, so every install on
        // the same device build gets the same id.
        return PathHelpers.appendPair(new StringBuilder().append(Build.BOARD).append("-").append(Build.BRAND).append("-").append(Build.DEVICE), "-", Build.MODEL);
    }

    // Load the list from a private app file, null on failure
    public static ArrayList loadList(Context context, String filename) {
        // Stays null if the file is missing, unreadable or holds an unknown class, so callers must
        // handle null as well as an empty list.
        ArrayList myList = null;
        FileInputStream fileInputStream;
        try {
            fileInputStream = context.openFileInput(filename);
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            try {
                myList = (ArrayList) objectInputStream.readObject();
            } finally {
                objectInputStream.close();
            }

        } catch (IOException | ClassNotFoundException e) {
        }
        return myList;
    }


    public static boolean isNetworkConnected(Context pCtx) {

        ConnectivityManager lConnectivityManager = (ConnectivityManager) pCtx.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A missing connectivity service counts as offline.
        if (lConnectivityManager == null)
            return false;

        NetworkInfo[] lNetworkInfoArray = lConnectivityManager.getAllNetworkInfo();

        if (lNetworkInfoArray != null) {
            // Returns true as soon as any network reports CONNECTED. A null or empty array, or no
            // connected entry, gives false.
            for (int i = 0; i < lNetworkInfoArray.length; i++) {
                if (lNetworkInfoArray[i].getState() == android.net.NetworkInfo.State.CONNECTED)
                    return true;
            }
        }

        return false;
    }

    /**
     * Write the logs in the logfile.txt
     */
    public static void writeLog(String tag_appli, String message) {

        try {
            android.os.Process.myPid();


            Calendar lCalendar = Calendar.getInstance();
            // The timestamp uses the device's default locale in "yyyy-MM-dd HH:mm:ss" form and
            // starts each log line.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String strdate = sdf.format(lCalendar.getTime());


            File direxternal = new File(new AppUtils().voicesDir);

            // Logging is skipped silently when the voices directory is absent; only the log file
            // is created here, never the directory.
            if (!direxternal.exists()) {
                return;
            }

            String filName = new AppUtils().voicesDir + "/logfile.txt";
            File logfile = new File(filName);

            if (!logfile.exists()) {
                logfile.createNewFile();
            }


            if (logfile.exists()) {
                // FileWriter in append mode keeps earlier entries, and each call adds one line of
                // the form "<timestamp> - <tag>: <message>".
                BufferedWriter buf = new BufferedWriter(new FileWriter(logfile, true));
                try {
                    buf.append(strdate + " - " + tag_appli + ": " + message);
                    buf.newLine();
                } finally {
                    buf.close();
                }
            }

        } catch (IOException e) {
        }


    }

    public static void setStatusBarStyle(Context context, Window window) {
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and FLAG_TRANSLUCENT_STATUS cleared for
        // setStatusBarColor to take effect; the color comes from the lightred resource.
        window.addFlags(
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(context.getResources().getColor(R.color.lightred));
    }


}
