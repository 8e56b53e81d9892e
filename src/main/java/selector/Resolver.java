/*
 * Looks up the Matcher that corresponds to a given Key.
 */
package selector;

public interface Resolver {

    Matcher resolve(Key key);
}
