package selector;

/**
 * Marker for keys that a Matcher can be asked about.
 */
public interface Key {
}
