package reflect;

/**
 * Reference to a type.
 */
public interface TypeRef {
}
