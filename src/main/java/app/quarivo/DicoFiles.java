/*
 * Maintains the user dictionary files kept under an "acapelavoices/userdicos" folder in external
 * storage, and copies a "userdicos.zip" backup between a given file and the Downloads folder.
 * convertIniFiles walks a file tree. For each .ini file it creates a dictionary with a three-line
 * header, then rewrites the .ini so its "NLP/user.userdico" reference points at that dictionary
 * through a relative path. The reading side works in a chain: listDicoEntries finds the file
 * through toDicoFileName, takes the charset from the header through readDicoLanguage, opens the
 * file through openDicoReader, which calls hasUtf8Bom, and returns every line after the header.
 * The storage root is chosen by API level: below Q it sits under the shared external storage, from
 * Q on under the app's external files directory.
 */
package app.quarivo;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import garmedor.util.AppUtils;

import androidx.activity.PathHelpers;
import androidx.fragment.app.PathJoiner;

import app.tts.util.VoiceUtils;

import com.lorrirex.android.acapelavoices;
import com.lorrirex.android.tts.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File helpers for the user dictionaries (.userdico): creation, listing, backup and restore.
 */
public abstract class DicoFiles{
    //part-of-speech label ids and their matching codes
    public static final int[] posLabelIds = {
            R.string.noun,
            R.string.verb,
            R.string.adjectiv,
            R.string.determiner,
            R.string.adverb,
            R.string.preposition,
            R.string.number,
            R.string.pronoun,
            R.string.conjonction
    };
    /**
     * Pairs by index with posLabelIds, so both arrays must keep the same order and length (nine
     * each); for example, index 1 pairs R.string.verb with "11".
     */
    public static final String[] posCodes = {
            "13",
            "11",
            "14",
            "15",
            "23",
            "24",
            "41",
            "42",
            "43"
    };
    //UTF-8 BOM bytes
    public static final int[] utf8Bom = {0xEF, 0xBB, 0xBF};


    //create a userdico for each .ini file and point the .ini at it
    public static void  convertIniFiles(File pSelected){

        // A directory is walked depth first, each child going through the same method, so .ini
        // files at any depth are converted.
        if (pSelected.isDirectory()) {
            String iniDirFilenames[] = pSelected.list();

            for (int i = 0; i < iniDirFilenames.length; i++) {
                convertIniFiles(new File(pSelected, iniDirFilenames[i]));
            }
        } else {
            // The match is on ".ini" anywhere in the absolute path, not only at its end.
            if (pSelected.getAbsolutePath().contains(".ini")) {

                try {
                    // The companion .inf path replaces every ".ini" in the path with ".inf"; the
                    // ISO code and codepage for this voice are both read from it.
                    String mFilePathOrigin = pSelected.getAbsolutePath().replace(".ini", ".inf");
                    String mISOCode = VoiceUtils.readIsoCode(mFilePathOrigin);
                    // If either value is empty, the method returns before anything is created or
                    // rewritten, and the .ini stays as it was.
                    if (mISOCode.contentEquals("")) {
                        return;
                    }
                    String mEncode = VoiceUtils.readCodepage(mFilePathOrigin);
                    if (mEncode.contentEquals("")) {
                        return;
                    }
                    // This is the literal reference searched for in each .ini line; a line without
                    // it is copied unchanged.
                    String mUserDico = "NLP/user" + ".userdico";
                    // The dictionary header's first line is "<codepage>:<ISO code>";
                    // readDicoLanguage later returns the part before the colon as the file's
                    // charset.
                    String mFilenameRess = mEncode + ":" + mISOCode;
                    String mUserDicoName = mISOCode.toLowerCase(Locale.ENGLISH);
                    // Example: ISO code "en-US" becomes "en-us" and then "en-us.userdico";
                    // toDicoFileName also lowercases, so the earlier lowercasing has no further
                    // effect.
                    mUserDicoName = toDicoFileName(mUserDicoName);

                    File d = new File(resourcesDir() + "/userdicos");

                    // mkdir creates only the last folder, so it needs resourcesDir() to exist
                    // already; if the folder exists, the call changes nothing.
                    d.mkdir();

                    File f = new File(resourcesDir() + "/userdicos/" + mUserDicoName);

                    // An existing dictionary is left as it is, so entries already added to it
                    // survive a second conversion run.
                    if (!f.exists()) {

                        f.createNewFile();
                        // The header is three CRLF-ended lines: codepage:ISO, then IGNORE, then
                        // PUNCT; listDicoEntries skips exactly these three lines.
                        mFilenameRess += "\r\n";
                        mFilenameRess += "P#DIC#IGNORE" + "\t" + "13" + "\t" + "#_-" + "\r\n";
                        mFilenameRess += "P#DIC#PUNCT" + "\t" + "13" + "\t" + "#?./+=:;,~\\$()[]{}!*@&\'" + "\r\n";

                        FileOutputStream fos = new FileOutputStream(f.getAbsolutePath(), false);
                        // The header is encoded in the .inf codepage; if Java does not know that
                        // codepage name, UnsupportedEncodingException is thrown, and it is logged
                        // below.
                        final OutputStreamWriter output = new OutputStreamWriter(fos, mEncode);
                        try {
                            output.write(mFilenameRess);
                        } finally {
                            output.close();
                        }
                    }

                    // The .ini is read and written back byte for byte: ISO-8859-1 maps each byte to
                    // one char, so text in any codepage survives the rewrite.
                    BufferedReader buf = new BufferedReader(new InputStreamReader(new FileInputStream(pSelected.getAbsolutePath()), StandardCharsets.ISO_8859_1));

                    String fileContent = "";
                    String line = "";
                    while ((line = buf.readLine()) != null) {
                        File out = new File(mFilePathOrigin);
                        File iniDir = out.getParentFile();

                        File resDir = new File(resourcesDir());
                        // Counts the folder levels from the .inf's folder up to resourcesDir().
                        // Example: resourcesDir()/voices/en/x.inf gives 2 and so "../../". If the
                        // resources folder is never met, the count runs up to the filesystem root.
                        int nbuparRequired = 0;
                        while (iniDir != null) {
                            if (iniDir.equals(resDir)) {
                                break;
                            } else {
                                nbuparRequired++;
                                iniDir = iniDir.getParentFile();
                            }
                        }

                        String sPath = "";
                        for (int j = 0; j < nbuparRequired; j++) {
                            sPath += "../";
                        }

                        // The replacement points the .ini at resourcesDir()/userdicos/<name>
                        // relative to its own folder; this depends on the .ini and .inf sharing a
                        // folder.
                        if (line.contains(mUserDico)) {
                            line = line.replace(mUserDico, sPath + "userdicos/" + mUserDicoName);
                        }

                        // Each line is rejoined with CRLF, so LF-only files come back with CRLF
                        // endings and the output always ends with a line break.
                        fileContent += line + "\r\n";
                    }
                    buf.close();

                    // The whole .ini is replaced with the edited text, in the same ISO-8859-1
                    // mapping used to read it.
                    Writer fw = new OutputStreamWriter(new FileOutputStream(pSelected.getAbsolutePath()), StandardCharsets.ISO_8859_1);
                    fw.write(fileContent);
                    fw.close();

                } catch (UnsupportedEncodingException | FileNotFoundException e) {
                    AppUtils.writeLog("acapelavoices-dicomanager", "userdico creation failed");
                } catch (IOException e) {
                    AppUtils.writeLog("acapelavoices-dicomanager", "userdico creation failed");
                }
            }
        }
    }

    //external storage root below API 29, app-specific external files dir from API 29 on
    private static String resourcesDir() {
        String root;
        // Below Q (API 29) the shared external storage root is used, from Q on the app's own
        // external files directory. The choice must match the roots used by readDicoLanguage and
        // listDicoEntries, or the files will not be found.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            root = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            root = acapelavoices.instance.getExternalFilesDir(null).getAbsolutePath();
        }
        return root + "/acapelavoices";
    }

    //lowercase the dictionary name and add the userdico extension if missing
    public static String toDicoFileName(String pName){
        // Example: "en-US" gives "en-us.userdico", and "Fr.userdico" gives "fr.userdico"; the
        // extension check looks for ".userdico" anywhere in the name.
        String FileName = pName.toLowerCase(Locale.ENGLISH);
        if (!FileName.contains(".userdico")) {
            FileName = FileName + ".userdico";
        }

        return FileName;
    }

    //copy the user dictionaries zip file to the Downloads folder
    public static void saveBackupToDownloads(Context context, File sourceFile) throws Exception {
        // The check runs before anything is written, so a missing source leaves the existing
        // backup in Downloads untouched.
        if (!sourceFile.exists()) {
            throw new FileNotFoundException("Source file not found: " + sourceFile.getAbsolutePath());
        }

        try {
            final OutputStream outStream;

            //choose old approach or new approach based on api level
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //use mediastore(scoped storage)
                ContentResolver resolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "userdicos.zip");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/zip");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

                // the previous backup is replaced, as the legacy branch overwrites its file, so the
                // new one keeps the name the restore looks for
                resolver.delete(MediaStore.Downloads.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[] { "userdicos.zip" });
                Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                // A null uri means no record was created; the exception ends in the caller's failure
                // toast.
                if (uri == null) {
                    throw new Exception("Failed to create new MediaStore record");
                }

                outStream = resolver.openOutputStream(uri);
            } else {
                //use legacy file system (api levels below 29)
                File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                if (!downloadsDir.exists()) {
                    downloadsDir.mkdirs();
                }

                File targetFile = new File(downloadsDir, "userdicos.zip");
                outStream = new FileOutputStream(targetFile);
            }

            // Copies in 8 KB chunks until read returns -1 (end of stream); outStream is closed in
            // finally, even when the copy fails.
            try (InputStream inStream = new FileInputStream(sourceFile)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = inStream.read(buffer)) > 0) {
                    outStream.write(buffer, 0, len);
                }
                outStream.flush();
            } finally {
                outStream.close();
            }

            // The toast appears only after the whole copy succeeded; on failure, the exception
            // reaches the caller instead.
            Toast.makeText(context, "Backup saved to Downloads", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // The exception is printed and then thrown again, so the caller still sees the
            // failure.
            e.printStackTrace();
            throw e;
        }
    }

    //read the first field of the userdico header line
    public static String readDicoLanguage(String fileName){
        // Stays empty when the file is missing, empty, or its first line does not split into
        // exactly two fields.
        String language = "";
        // The root follows the same API-level split as resourcesDir(), then
        // "/acapelavoices/userdicos/<fileName>" is appended; fileName must already carry the
        // .userdico extension.
        String resourcesPath = PathJoiner.join(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : PathHelpers.externalFilesDir(acapelavoices.instance, null, null), "/acapelavoices");
        String userDicoPath = resourcesPath + "/userdicos" + "/" + fileName;
        File file = new File(userDicoPath);

        // The header line is read with the platform default charset.
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
            String currentLine = bufferedReader.readLine();

            if (currentLine != null) {
                String[] languageFields = currentLine.split(":");

                // Example: "UTF-8:en-US" gives "UTF-8"; a line with no colon or with two colons
                // gives "".
                if (languageFields.length == 2) {
                    language = languageFields[0];

                }

            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return language;
    }

    //open a userdico with the default charset when it starts with a UTF-8 BOM, else with the given encoding
    public static BufferedReader openDicoReader(File file, String dicoEncoding) {
        try {
            // The BOM check opens and closes the file on its own before this stream is opened.
            boolean utf8Bom = hasUtf8Bom(file);
            FileInputStream fis = new FileInputStream(file.getAbsolutePath());
            try {
                // A file that starts with a BOM is read with the platform default charset, while
                // other files use the charset from the header; an unknown charset name throws
                // UnsupportedEncodingException here.
                InputStreamReader isr = utf8Bom ? new InputStreamReader(fis) : new InputStreamReader(fis, dicoEncoding);
                return new BufferedReader(isr);
            } catch (IOException e) {
                // If the reader cannot be built, the open stream is closed before the exception
                // moves on; on success, the caller owns the returned reader and must close it.
                fis.close();
                throw e;
            }
        } catch (IOException e) {
            // Every IOException, including a missing file or an unknown charset, ends with null
            // instead of an exception.
            System.out.println(e.getMessage());
            return null;
        }
    }

    //list userdico entries, skipping the three header lines
    public static String[] listDicoEntries(String dictionaryName){
        // An empty name gives null, while a missing or unreadable file gives an empty array, so
        // callers can tell the two cases apart.
        if (dictionaryName.contentEquals("")) {
            return null;
        }

        dictionaryName=toDicoFileName(dictionaryName);

        // The header's first field (the codepage in files made by convertIniFiles) is used as the
        // charset for reading the whole file.
        String dicofileName = readDicoLanguage(dictionaryName);

        String resourcesPathDicoEdit = (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : PathHelpers.externalFilesDir(acapelavoices.instance, null, null)) + "/acapelavoices";

        String dicoFile = resourcesPathDicoEdit + "/userdicos/" + dictionaryName;
        File dico = new File(dicoFile);

        List<String> wordsTemp = new ArrayList<String>();

        int lineCount = 0;

        try {
            BufferedReader reader = openDicoReader(dico,dicofileName);
            if(reader!=null){
                String line;
                while ((line = reader.readLine()) != null) {
                    if (lineCount > 2) {
                        wordsTemp.add(line);
                    }
                    lineCount++;
                }
                reader.close();

            }
        } catch (FileNotFoundException e) {
            AppUtils.writeLog("acapelavoices-dicomanager", "listDicoContent failed");
        } catch (IOException e) {
            AppUtils.writeLog("acapelavoices-dicomanager", "listDicoContent failed");
        }

        String[] array = wordsTemp.toArray(new String[wordsTemp.size()]);

        return array;
    }

    //delete dir/file
    public static void deleteFile(File f) {
        // Deletes depth first: the children go before the directory, because File.delete removes
        // only empty directories.
        if (f.exists()) {

            if (f.isDirectory()) {
                File[] files = f.listFiles();
                for (File file : files) {
                    deleteFile(file);
                }
                // Each file or directory is moved to a sibling named with the current time in
                // milliseconds appended, then deleted under that new name.
                String createNewFileName = f.getName() + System.currentTimeMillis();
                File t = new File(f.getParent(), createNewFileName);
                f.renameTo(t);
                t.delete();
            } else {
                String createNewFileName = f.getName() + System.currentTimeMillis();
                File t = new File(f.getParent(), createNewFileName);
                f.renameTo(t);
                t.delete();
            }
        }

        // This rename and delete also runs when f did not exist, and again after the branch above
        // has handled f.
        String createNewFileName = f.getName() + System.currentTimeMillis();
        File t = new File(f.getParent(), createNewFileName);
        f.renameTo(t);
        t.delete();
    }

    //restore user dico entries backup entries zip file to userdicos dir:
    public static void restoreBackupFromDownloads(Context context, File targetFile) throws Exception {
        // Reads "userdicos.zip" from Downloads and writes it into targetFile; it is the read side
        // of saveBackupToDownloads, which uses the same name.
        try {
            InputStream inputStream = null;
            //here we limit the backup files to be one zip file that contain all user entries
            //here the Downloads folder (for api level bigger or equal than 29 )
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //here MediaStore for api level bigger or equal than 29 the scoped storage based mediastore
                Uri collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                String selection = MediaStore.Downloads.DISPLAY_NAME + "=?";
                String[] selectionArgs = new String[] { "userdicos.zip" }; // exact file name
                String[] projection = new String[] { MediaStore.Downloads._ID };
                //here we query the mediastore to find the file in dowloads
                try (Cursor cursor = context.getContentResolver().query(collection, projection, selection, selectionArgs, null)) {
                    // Only the first matching row is used when more than one Downloads record has
                    // this name.
                    if (cursor != null && cursor.moveToFirst()) {
                        long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Downloads._ID));
                        Uri uri = Uri.withAppendedPath(collection, String.valueOf(id));
                        inputStream = context.getContentResolver().openInputStream(uri);
                    } else {
                        // A missing backup ends the restore before targetFile is opened, so its
                        // current content stays.
                        throw new Exception("File not found in Downloads");
                    }
                }
            } else {
                //here in for api levels bellow 29 that not support scoped storage based mediastore
                File downloadsDir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
                File sourceFile = new File(downloadsDir, "userdicos.zip");
                if (!sourceFile.exists()) {
                    throw new Exception("File not found: " + sourceFile.getAbsolutePath());
                }
                inputStream = new FileInputStream(sourceFile);
            }

            // targetFile is overwritten; any failure is printed and passed on to the caller.
            try (OutputStream outputStream = new FileOutputStream(targetFile)) {
                byte[] buffer = new byte[8192];
                int length;
                // Copies in 8 KB chunks until read returns -1.
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();
            } finally {
                // The input stream is closed even when writing fails.
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    //check whether the file starts with a UTF-8 BOM
    public static boolean hasUtf8Bom(File file) throws IOException {
        // A file shorter than three bytes cannot hold the mark and is never opened.
        if (file.length() < 3) {
            return false;
        }
        int[] bom = new int[3];
        InputStream tmp = null;
        try {
            tmp = new FileInputStream(file);
            for (int i = 0; i < DicoFiles.utf8Bom.length; i++) {
                // InputStream.read returns an unsigned value from 0 to 255 (or -1 at the end), so
                // it compares directly with the int constants in utf8Bom.
                bom[i] = tmp.read();
            }
            return (Arrays.equals(bom, DicoFiles.utf8Bom));
        } finally {
            // The stream is closed on both the return and the exception path.
            tmp.close();
        }
    }
}
