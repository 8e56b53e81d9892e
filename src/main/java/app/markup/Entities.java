/*
 * Builds three escaping maps from Character to entity name once, at class load. Each map copies
 * the smaller one before adding its own entries.
 */
package app.markup;

import java.util.HashMap;

/**
 * Character to entity-name maps used when escaping, from the smallest (xhtml) to the fullest.
 */
public final class Entities {
    public static final HashMap xhtmlEntities = new HashMap();
    public static final HashMap baseEntities = new HashMap();
    public static final HashMap fullEntities = new HashMap();

    static {
        put(xhtmlEntities, '"', "quot", '&', "amp", '<', "lt", '>', "gt");
        // Copying before putting keeps every entry of a smaller map in the larger ones.
        baseEntities.putAll(xhtmlEntities);
        put(baseEntities, '\u00a0', "nbsp", '\u00a9', "copy", '\u00ae', "reg");
        fullEntities.putAll(baseEntities);
        put(fullEntities, '\u00e9', "eacute", '\u00e8', "egrave", '\u00e0', "agrave", '\u00e7', "ccedil",
                '\u00fc', "uuml", '\u20ac', "euro", '\u2014', "mdash", '\u2026', "hellip");
    }

    private static void put(HashMap map, Object... pairs) {
        // Arguments alternate character and name, so the loop steps by two and reads each pair.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
    }

    private Entities() {
    }
}
