package i3;

/**
 * Argument checks used by the markup tree.
 */
public final class Validate {
    private Validate() {
    }

    /** Rejects a null or empty string. */
    public static void notEmpty(String string) {
        if (string == null || string.length() == 0) {
            throw new IllegalArgumentException("String must not be empty");
        }
    }

    /** Rejects null. */
    public static void notNull(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Object must not be null");
        }
    }
}
