// Stand-in for androidx.core.view.ViewCompat (core AAR): the map of view property animators.
package androidx.core.view;

import java.util.WeakHashMap;

public class ViewCompat {
    public static WeakHashMap a;
}
