// Stand-in for the obfuscated androidx.lifecycle LiveData: lock a, pending posted value f (k when none),
// and i = setValue, which stores the value and tells the observers.
package androidx.lifecycle;

import java.util.concurrent.CopyOnWriteArrayList;

public class t_2 {
    public static final Object k = new Object();

    public final Object a = new Object();
    public volatile Object f = k;
    public volatile Object data = k;
    public int version;
    public final CopyOnWriteArrayList<Observer> observers = new CopyOnWriteArrayList<>();

    public void i(Object value) {
        version++;
        data = value;
        for (Observer observer : observers) {
            observer.onChanged(value);
        }
    }
}
