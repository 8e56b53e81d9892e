package app.download;

// ============================================================
// VoiceFileInfo - the downloaded voice package as the store
// described it: local path, expected md5 (hex) and size
// ============================================================
public final class VoiceFileInfo {
    public String path;
    public String md5;
    public long size;
}
