// Stand-in for androidx.lifecycle.Observer (livedata-core AAR).
package androidx.lifecycle;

public interface Observer<T> {
    void onChanged(T value);
}
