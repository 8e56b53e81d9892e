// Stand-in for androidx.core ListViewCompat.
package androidx.core.widget;

import android.widget.ListView;

public final class ListViewCompat {
    private ListViewCompat() {
    }

    /**
     * Calls ListView.scrollListBy on every API level, whereas androidx uses its own scrolling
     * below API 19.
     */
    public static void scrollListBy(ListView list, int y) {
        list.scrollListBy(y);
    }
}
