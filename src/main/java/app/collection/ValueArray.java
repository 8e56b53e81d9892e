package app.collection;

/**
 * An array of values; size counts the used slots at the front of values.
 */
public final class ValueArray {
    public int size;
    public Object[] values = new Object[10];
}
