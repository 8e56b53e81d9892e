package app.suppression;

import java.lang.reflect.Method;

import strategy.DefaultSuppressionStrategy;
import strategy.SuppressionStrategy;

/**
 * Adds suppressed exceptions through reflection and creates the default {@link SuppressionStrategy}.
 */
public class ReflectiveSuppressor {
    public void addSuppressed(Throwable cause, Throwable exception) {
        final Method m = ThrowableReflection.addSuppressedMethod;

        try {
            // With no method found, the call does nothing and the exception is simply not attached
            // to cause.
            if (m != null) {
                m.invoke(cause, exception);
            }
        } catch (Throwable t) {
            // Anything invoke throws, InvocationTargetException included, is rethrown unwrapped,
            // so checked exceptions escape this method undeclared.
            throw rethrow(t);
        }
    }

    public SuppressionStrategy createStrategy() {
        return new DefaultSuppressionStrategy();
    }

    // rethrows any throwable, checked ones included, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
