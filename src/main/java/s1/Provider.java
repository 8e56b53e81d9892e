package s1;

/**
 * Supplies an object on request.
 */
public interface Provider {
    Object get();
}
