/*
 * Lets the voice downloader report each request's type and status back to its host activity.
 */
package app.voice;

// ============================================================
// DownloadCallback interface
// ============================================================
public interface DownloadCallback {
    void onDownloadStatus(int type, int status);
}
