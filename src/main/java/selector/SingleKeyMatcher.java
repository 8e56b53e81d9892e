/*
 * Matcher tied to one key: match returns itself when the stored key equals the argument, otherwise
 * null.
 */
package selector;

public abstract class SingleKeyMatcher implements Matcher {

    public final Key key;

    public SingleKeyMatcher(Key key) {
        this.key = key;
    }

    @Override
    public Matcher match(Key key) {
        if (this.key.equals(key)) {
            return this;
        }
        return null;
    }
}
