/*
 * Stateless Key implementation, shared through the single INSTANCE field.
 */
package selector;

public final class AnyKey implements Key {

    public static final AnyKey INSTANCE = new AnyKey();
}
