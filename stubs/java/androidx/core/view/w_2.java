// Stand-in for the obfuscated androidx.core ViewCompat helper: m = postOnAnimation.
package androidx.core.view;

import android.view.View;

public final class w_2 {
    private w_2() {
    }

    public static void m(View view, Runnable action) {
        view.postOnAnimation(action);
    }
}
