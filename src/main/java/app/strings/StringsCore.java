package app.strings;

/**
 * Base of the string helpers; declares nothing of its own.
 */
public abstract class StringsCore extends BaseStrings {
}
