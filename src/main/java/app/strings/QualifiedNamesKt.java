package app.strings;

public abstract class QualifiedNamesKt extends StringsCore {
    // Returns the part after the last '.', or the whole string if there is none.
    public static String substringAfterLastDot(String name) {
        // Searching back from the last index covers the whole string, and an empty string gives
        // -1. Example: "a.b.c" gives "c".
        int lastIndexOf = name.lastIndexOf('.', name.length() - 1);
        if (lastIndexOf != -1) {
            name = name.substring(lastIndexOf + 1, name.length());
        }
        return name;
    }
}
