package app.savedstate;

/**
 * Saved-state registry of one owner. f tells whether state may be saved now (between start and stop).
 */
public final class SavedStateRegistry {
    public boolean f;
}
