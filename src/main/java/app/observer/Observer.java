package app.observer;

// ============================================================
// Observer - one voice download session; the download worker
// polls cancelled, the cancel buttons set it
// ============================================================
public final class Observer {
    public volatile boolean cancelled = false;
}
