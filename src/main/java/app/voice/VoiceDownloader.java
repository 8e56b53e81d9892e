/*
 * Downloads a voice archive, verifies its MD5 and extracts it into the voice directory, reporting
 * each outcome to the activity passed as the callback. The constructor configures a VoiceApi
 * request with the base URL, user and device values and the cache directory. download() records
 * the file name and starts a new thread, and startRequest() forwards to the request.
 * handleResult() turns a request type and status into callback calls; for a type-1 success it
 * checks, unzips and deletes the archive. It reads fileInfo's path, MD5 and size, so those must be
 * set before such a result arrives.
 */
package app.voice;

import android.app.Activity;
import android.content.Context;
import android.os.StrictMode;

import com.android.billingclient.api.x_2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.download.VoiceFileInfo;
import app.observer.Observer;
import app.util.Utils;
import voice.VoiceApi;

// ============================================================
// VoiceDownloader - Downloads and unzips voice files
// Handles download status, MD5 verification, unzip
// ============================================================
public final class VoiceDownloader {
    /**
     * Expected archive metadata: only the last name component of path is used, with md5 for the
     * check and size for logging.
     */
    public final VoiceFileInfo fileInfo;
    /**
     * Read from the system property lorrirex.store with a fallback, and copied into the request by
     * the constructor.
     */
    public final String baseUrl = System.getProperty("lorrirex.store", "https://voicestore.example");
    /**
     * While true, every type-1 result is ignored, including success; type-2 results are still
     * forwarded.
     */
    public boolean finished = false;
    /**
     * Set by download() before its thread starts; handleResult() deletes the entry of this name
     * under voiceDir before verifying a new archive.
     */
    public String fileName;
    public Observer observer;
    public final String voiceDir;
    public final Activity activity;
    public final VoiceDownloader self;
    public final Context context;
    public final VoiceApi request;

    // The callback must be the Activity that receives the download status
    public VoiceDownloader(Context context, DownloadCallback callback, String id, String version, String voicelistDir) {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        this.voiceDir = voicelistDir;
        this.activity = (Activity) callback;
        this.request = new VoiceApi();
        new File(voicelistDir).mkdir();
        this.request.baseUrl = this.baseUrl;
        this.request.userId = id;
        this.request.deviceId = version;
        this.request.mapKey = "122";
        this.request.tapKey = "G";
        this.request.cacheDir = voicelistDir;
        this.fileInfo = new VoiceFileInfo();
        this.context = context;
        this.self = this;
    }

    /**
     * Deletes depth first, so a directory's children are handled before the directory itself. Each
     * file is renamed to a sibling named with the current milliseconds appended, and the renamed
     * file is then deleted.
     */
    public static void deleteRecursively(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                for (File child : file.listFiles()) {
                    deleteRecursively(child);
                }
            }
            String tmpName = file.getName() + System.currentTimeMillis();
            File tmpFile = new File(file.getParent(), tmpName);
            file.renameTo(tmpFile);
            tmpFile.delete();
        }
        String tmpName = file.getName() + System.currentTimeMillis();
        File tmpFile = new File(file.getParent(), tmpName);
        file.renameTo(tmpFile);
        tmpFile.delete();
    }

    /**
     * A null name is ignored. The name is stored before the thread starts so that handleResult()
     * can find it later.
     */
    public final void download(String voiceFileName, String speed) {
        if (voiceFileName == null) {
            return;
        }
        this.fileName = voiceFileName;
        new Thread(new x_2(this, voiceFileName, speed)).start();
    }

    public final void startRequest(String voiceId, String speed) {
        this.request.registerVoice(voiceId, speed);
    }

    /**
     * Does nothing without an activity. Type 2 forwards its status unchanged. Type 1 with status 0
     * reports (1, 0), and with status 1 runs verification and extraction. Other types and statuses
     * produce no callback.
     */
    public final void handleResult(String voiceFileName, int requestType, int status) {
        if (this.activity == null) {
            return;
        }

        if (requestType == 2) {
            ((DownloadCallback) this.activity).onDownloadStatus(2, status);
        }

        if (requestType == 1) {
            if (this.finished) {
                return;
            }

            if (status == 0) {
                Utils.writeLogFile(this.voiceDir, "voicemanager", "Download error");
                ((DownloadCallback) this.activity).onDownloadStatus(1, 0);
            }

            if (status == 1) {
                Utils.writeLogFile(this.voiceDir, "voicemanager", "Download success");
                deleteRecursively(new File(this.voiceDir + "/" + this.fileName));
                // The local voiceDir is the archive file path, not a directory: voiceDir "/v" and
                // fileInfo.path "a/b/x.zip" give "/v/x.zip".
                String voiceDir = this.voiceDir + "/" + new File(this.fileInfo.path).getName();
                Utils.writeLogFile(this.voiceDir, "voicemanager", "file : " + voiceDir);
                String md5 = Utils.md5(voiceDir);
                Utils.writeLogFile(this.voiceDir, "voicemanager", "Md5 calculated : " + md5);
                Utils.writeLogFile(this.voiceDir, "voicemanager", "Md5 expected   : " + this.fileInfo.md5);
                Utils.writeLogFile(this.voiceDir, "voicemanager", "file size expected : " + this.fileInfo.size);
                Utils.writeLogFile(this.voiceDir, "voicemanager", "file size real : " + new File(voiceDir).length());

                // Stays false when the expected MD5 is null or empty, so such an archive is always
                // rejected and deleted.
                boolean md5Ok = false;
                if (this.fileInfo.md5 != null && this.fileInfo.md5.equals("") == false && voiceDir != null) {
                    md5 = Utils.md5(voiceDir);
                    if (md5 != null) {
                        md5Ok = md5.equalsIgnoreCase(this.fileInfo.md5);
                    }
                }

                if (md5Ok) {
                    Utils.writeLogFile(this.voiceDir, "voicemanager", "Md5 check success");
                } else {
                    Utils.writeLogFile(this.voiceDir, "voicemanager", "Md5 check failed");
                    ((DownloadCallback) this.activity).onDownloadStatus(1, 0);
                    // Failure is reported and the archive removed before any extraction is
                    // attempted.
                    new File(voiceDir).delete();
                    return;
                }

                File voicelistFolder = new File(this.voiceDir);
                boolean unzipSuccess = false;
                try {
                    Utils.writeLogFile(voicelistFolder.getAbsolutePath(), "zipmanager", "unzip " + voiceDir);

                    File zipFile = new File(voiceDir);
                    if (zipFile.exists()) {
                        ZipFile zf = new ZipFile(voiceDir);
                        try {
                            Enumeration<? extends ZipEntry> entries = zf.entries();
                            while (entries.hasMoreElements()) {
                                ZipEntry entry = entries.nextElement();
                                String entryName = entry.getName();
                                // Splits at the last slash: "d/e/f.bin" gives directory "d/e" and
                                // file "f.bin", while "d/e/" gives an empty file name, so only the
                                // directory is created.
                                int lastSlash = entryName.lastIndexOf("/");

                                if (lastSlash != -1) {
                                    String dirPath = entryName.substring(0, lastSlash);
                                    String fileName = entryName.substring(lastSlash + 1);
                                    File dirFile = new File(voicelistFolder, dirPath);
                                    // Skip entries that would be extracted outside the target folder
                                    String basePath = voicelistFolder.getCanonicalPath();
                                    String dirCanonical = dirFile.getCanonicalPath();
                                    // Equality admits entries that resolve to the folder itself.
                                    // Appending the separator keeps a sibling such as "/v2" from
                                    // passing as a child of "/v".
                                    if (!dirCanonical.equals(basePath) && !dirCanonical.startsWith(basePath + File.separator)) {
                                        continue;
                                    }
                                    dirFile.mkdirs();

                                    if (!fileName.contentEquals("")) {
                                        File outFile = new File(dirFile, fileName);
                                        outFile.createNewFile();
                                        InputStream is = zf.getInputStream(entry);
                                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outFile));
                                        byte[] buf = new byte[1024];
                                        int len;
                                        try {
                                            // Copies in 1024-byte chunks until read() returns -1
                                            // at the end of the entry.
                                            while ((len = is.read(buf)) >= 0) {
                                                bos.write(buf, 0, len);
                                            }
                                        } finally {
                                            // Both streams are closed even when the copy throws;
                                            // the IOException then reaches the outer catch and
                                            // unzipSuccess stays false.
                                            is.close();
                                            bos.close();
                                        }
                                    }
                                } else {
                                    File outFile = new File(voicelistFolder, entryName);
                                    outFile.createNewFile();
                                    InputStream is = zf.getInputStream(entry);
                                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outFile));
                                    byte[] buf = new byte[1024];
                                    int len;
                                    try {
                                        while ((len = is.read(buf)) >= 0) {
                                            bos.write(buf, 0, len);
                                        }
                                    } finally {
                                        is.close();
                                        bos.close();
                                    }
                                }
                            }
                        } finally {
                            zf.close();
                        }
                        // Reached only when every entry was handled without an IOException and the
                        // archive was closed.
                        unzipSuccess = true;
                    } else {
                        Utils.writeLogFile(voicelistFolder.getAbsolutePath(), "zipmanager", voiceDir + " doesn't exists");
                    }
                } catch (IOException e) {
                    // Logs the stack trace to the zipmanager log. The success flag stays false, so
                    // failure is reported below.
                    Utils.writeLogFile(voicelistFolder.getAbsolutePath(), "zipmanager", Arrays.toString(e.getStackTrace()));
                }

                if (unzipSuccess) {
                    ((DownloadCallback) this.activity).onDownloadStatus(1, 1);
                } else {
                    Utils.writeLogFile(this.voiceDir, "voicemanager", "Unzip failed");
                    ((DownloadCallback) this.activity).onDownloadStatus(1, 0);
                }

                // The archive is deleted whether extraction succeeded or not.
                new File(voiceDir).delete();
            }
        }
    }
}
