package app.util;

import java.util.Collections;
import java.util.Map;

public final class EmptyMap {
    /** The shared immutable empty map. */
    public static final Map INSTANCE = Collections.emptyMap();

    private EmptyMap() {
    }
}
