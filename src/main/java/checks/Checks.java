/*
 * Two guards that throw NullPointerException on a null value: the first appends " must not be
 * null" to the expression text, the second uses the message as given.
 */
package checks;

/**
 * Null checks for values that must be present.
 */
public final class Checks {
    private Checks() {
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }
}
