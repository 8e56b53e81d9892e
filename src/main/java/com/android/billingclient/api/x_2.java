/*
 * Runs on a worker thread for one download request and reports every outcome through handleResult.
 * Type 2 carries progress percentages, and type 1 carries 0 for failure or 1 for success. The
 * Observer session is shared with the downloader, and its cancelled flag ends the copy loop early.
 */
package com.android.billingclient.api;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;

import app.download.VoiceFileInfo;
import app.observer.Observer;
import app.voice.VoiceDownloader;

// ============================================================
// x_2 - download worker of VoiceDownloader.download(): asks the
// store for the package, fetches it into the voices folder with
// progress (type 2), checks its size and hands it to handleResult
// (md5 check, unzip, type 1). The session it opens is the one the
// cancel buttons flag.
// ============================================================
public final class x_2 implements Runnable {
    public final VoiceDownloader downloader;
    public final String voiceId;
    public final String format;
    public final Observer session;

    public x_2(VoiceDownloader downloader, String voiceId, String format) {
        this.downloader = downloader;
        this.voiceId = voiceId;
        this.format = format;
        this.session = new Observer();
        // Installed on the downloader at construction, before run starts, so a cancel issued while
        // this task is still queued already reaches this session.
        downloader.observer = this.session;
        downloader.finished = false;
    }

    @Override
    public final void run() {
        VoiceFileInfo info = this.downloader.fileInfo;
        // Cleared first so a failed lookup leaves no path, digest or size from an earlier
        // download.
        info.path = null;
        info.md5 = null;
        info.size = 0;
        String url = this.downloader.request.getPackageUrl(this.voiceId, this.format);
        if (url == null || url.isEmpty()) {
            this.downloader.handleResult(this.voiceId, 1, 0);
            return;
        }
        // The archive takes the URL's last path segment as its name; a URL ending in
        // /files/pack.zip saves as pack.zip.
        File archive = new File(this.downloader.voiceDir, url.substring(url.lastIndexOf('/') + 1));
        boolean complete = false;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("package HTTP " + conn.getResponseCode());
            }
            // Content-MD5 is the base64 digest (RFC 1864); handleResult compares hex.
            String md5 = conn.getHeaderField("Content-MD5");
            info.md5 = md5 == null ? null : String.format("%032x", new BigInteger(1, Base64.decode(md5, Base64.DEFAULT)));
            info.size = conn.getContentLengthLong();
            info.path = archive.getAbsolutePath();
            long done = 0;
            int shown = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(archive)) {
                byte[] buf = new byte[8192];
                int n;
                while (!this.session.cancelled && (n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    // Integer share of the announced length: 8192 of 200000 bytes gives 819200 /
                    // 200000 = 4. When the length is zero or unknown it stays 0.
                    int percent = info.size > 0 ? (int) (done * 100 / info.size) : 0;
                    // Only a changed percentage is reported, so handleResult gets each value once
                    // rather than once per 8 KiB buffer.
                    if (percent != shown) {
                        shown = percent;
                        this.downloader.handleResult(this.voiceId, 2, percent);
                    }
                }
            } finally {
                conn.disconnect();
            }
            // Complete only when the byte count equals the announced length and no cancel arrived
            // during the copy.
            complete = !this.session.cancelled && done == info.size;
        } catch (IOException | IllegalArgumentException e) {
            complete = false;
        }
        // Tested before the failure branch, so a cancelled run deletes its partial file and sends
        // no result at all.
        if (this.session.cancelled) {
            archive.delete();
            return;
        }
        if (!complete) {
            archive.delete();
            this.downloader.handleResult(this.voiceId, 1, 0);
            return;
        }
        this.downloader.handleResult(this.voiceId, 1, 1);
    }
}
