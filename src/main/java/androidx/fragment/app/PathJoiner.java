package androidx.fragment.app;

/**
 * Static string helper shared by the whole app.
 */
public final class PathJoiner {

    private PathJoiner() {
    }

    /** a + b, e.g. a storage root and "/acapelavoices". */
    public static String join(String a, String b) {
        return a + b;
    }
}
