// Stand-in for androidx.lifecycle LiveData: lock mDataLock, pending posted value mPendingData (NOT_SET
// when none), and setValue, which stores the value.
package androidx.lifecycle;

public class LiveData {
    public static final Object NOT_SET = new Object();

    public final Object mDataLock = new Object();
    public volatile Object mPendingData = NOT_SET;
    public volatile Object mData = NOT_SET;

    public void setValue(Object value) {
        mData = value;
    }
}
