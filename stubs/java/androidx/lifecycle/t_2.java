// Stand-in for the obfuscated androidx.lifecycle LiveData: lock a, pending posted value f (k when none),
// and i = setValue, which stores the value.
package androidx.lifecycle;

public class t_2 {
    public static final Object k = new Object();

    public final Object a = new Object();
    public volatile Object f = k;
    public volatile Object data = k;

    public void i(Object value) {
        data = value;
    }
}
