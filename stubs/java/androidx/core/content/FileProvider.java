// Stands for androidx.core.content.FileProvider (androidx core AAR): shares the app's external
// files as content:// URIs under the authority the manifest declares.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileProvider extends ContentProvider {

    public static final String AUTHORITY = "com.lorrirex.android.tts.fileprovider";

    /** content://AUTHORITY/external_files/<path> or /external/<path> for a file under those roots. */
    public static Uri getUriForFile(Context context, File file) {
        try {
            String path = file.getCanonicalPath();
            // Here the roots are fixed to external files and external storage and no authority is
            // passed, unlike the library, which reads its paths from the manifest's XML.
            String[][] roots = roots(context);
            for (String[] root : roots) {
                if (root[1] != null && path.startsWith(root[1] + "/")) {
                    return new Uri.Builder().scheme("content").authority(AUTHORITY)
                            .appendPath(root[0]).appendEncodedPath(Uri.encode(path.substring(root[1].length() + 1), "/"))
                            .build();
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + file);
    }

    private static String[][] roots(Context context) throws IOException {
        File files = context.getExternalFilesDir(null);
        return new String[][] {
                {"external_files", files == null ? null : files.getCanonicalPath()},
                {"external", Environment.getExternalStorageDirectory().getCanonicalPath()}
        };
    }

    private File fileOf(Uri uri) throws FileNotFoundException {
        try {
            String name = uri.getPathSegments().get(0);
            for (String[] root : roots(getContext())) {
                if (root[0].equals(name) && root[1] != null) {
                    File file = new File(root[1], uri.getPath().substring(name.length() + 2)).getCanonicalFile();
                    if (file.getPath().startsWith(root[1] + "/")) return file;
                }
            }
        } catch (IOException | IndexOutOfBoundsException e) {
            // not a shared file
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode is ignored and the file always opens read-only, whereas the library opens it in
        // the requested mode.
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileOf(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        // The projection is ignored here, unlike the library, which returns only the requested
        // columns.
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, 1);
        cursor.addRow(new Object[] {file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The library's delete removes the file; this stub always throws.
        throw new UnsupportedOperationException("No external deletes");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}
