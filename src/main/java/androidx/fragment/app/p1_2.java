package androidx.fragment.app;

/**
 * Static string helper shared by the whole app.
 */
public final class p1_2 {

    private p1_2() {
    }

    /** a + b, e.g. a storage root and "/acapelavoices". */
    public static String e(String a, String b) {
        return a + b;
    }
}
