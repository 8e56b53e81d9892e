// Stand-in for androidx.lifecycle.ViewModel (lifecycle-viewmodel AAR): state kept for an owner until its store is cleared.
package androidx.lifecycle;

public abstract class ViewModel {
    protected void onCleared() {
    }
}
