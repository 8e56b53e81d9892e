// Stand-in for androidx.core.view.ViewCompat (core AAR).
package androidx.core.view;

import android.view.View;

public class ViewCompat {
    public static void postOnAnimation(View view, Runnable action) {
        view.postOnAnimation(action);
    }
}
