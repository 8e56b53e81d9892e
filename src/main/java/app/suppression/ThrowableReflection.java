package app.suppression;

import java.lang.reflect.Method;

/**
 * Provides (cached) reflection references for {@link Throwable}.
 */
public abstract class ThrowableReflection {
    public static final Method addSuppressedMethod;

    static {
        // getMethods returns public methods only, inherited ones included; the loop keeps the
        // first addSuppressed whose single parameter is exactly Throwable.
        Method throwableMethods[] = Throwable.class.getMethods();
        Method m = null;
        for (Method it : throwableMethods) {
            if (it.getName().equals("addSuppressed")) {
                Class<?> types[] = it.getParameterTypes();
                if (types.length == 1 && types[0] == Throwable.class) {
                    m = it;
                    break;
                }
            }
        }

        // Stays null when no such method is found, so every caller must check for null before
        // invoking it.
        addSuppressedMethod = m;

        /* Throwable.getSuppressed() is looked up, but the result is not kept. */
        for (Method it : throwableMethods) {
            if (it.getName().equals("getSuppressed")) {
                break;
            }
        }
    }
}
