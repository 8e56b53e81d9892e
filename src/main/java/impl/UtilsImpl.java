/*
 * Declares a final, concrete subclass of Utils that adds no members.
 */
package impl;

import app.util.Utils;

public final class UtilsImpl extends Utils {
}
