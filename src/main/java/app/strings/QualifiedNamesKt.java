package app.strings;

public abstract class QualifiedNamesKt extends StringsCore {
    // Returns the part after the last '.' (char 46), or the whole string if there is none.
    public static String substringAfterLastDot(String str) {
        // Searching back from the last index covers the whole string, and an empty string gives
        // -1. Example: "a.b.c" gives "c".
        int lastIndexOf = str.lastIndexOf(46, str.length() - 1);
        if (lastIndexOf != -1) {
            str = str.substring(lastIndexOf + 1, str.length());
        }
        return str;
    }
}
