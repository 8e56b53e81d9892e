package app.util;

/**
 * Base of ClientInfoBase; declares nothing of its own.
 */
public abstract class ContextBase {
}
