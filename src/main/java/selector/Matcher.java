package selector;

public interface Matcher {
    /**
     * Returns the matcher that handles the key, or null when this one does not.
     */
    Matcher match(Key key);
}
