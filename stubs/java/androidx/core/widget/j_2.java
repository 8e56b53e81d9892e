// Stand-in for the obfuscated androidx.core ListViewCompat: b = scrollListBy.
package androidx.core.widget;

import android.widget.ListView;

public final class j_2 {
    private j_2() {
    }

    public static void b(ListView list, int y) {
        list.scrollListBy(y);
    }
}
