package app.savedstate;

/**
 * Saved-state registry of one owner. savingAllowed tells whether state may be saved now (between
 * start and stop).
 */
public final class SavedStateRegistry {
    public boolean savingAllowed;
}
