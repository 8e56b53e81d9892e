package androidx.activity;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

/**
 * Static string and path helpers shared by the whole app.
 */
public final class PathHelpers {

    private PathHelpers() {
    }

    /** The legacy external storage root, used below API 29. */
    public static String legacyStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The app's external files folder of the given type (null for the root), used from API 29 on. */
    public static String externalFilesDir(Context context, String type, Object unused) {
        return context.getExternalFilesDir(type).getAbsolutePath();
    }

    /** Appends a and b to the builder and returns the whole text. */
    public static String appendPair(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    /** Writes a debug log line: the builder's text followed by value, under tag. */
    public static void logDebug(StringBuilder sb, String value, String tag) {
        sb.append(value);
        Log.d(tag, sb.toString());
    }

    /** a + b + c. */
    public static String joinParts(String a, String b, String c) {
        return a + b + c;
    }
}
