// Stand-in for the obfuscated androidx.core ListViewAutoScrollHelper: scrolls list s while a touch
// on view e stays near its edge. q: animating, o: scroller needs a reset, p: a cancel must be sent.
package androidx.core.widget;

import android.view.View;
import android.widget.ListView;

public class i {
    public boolean q;
    public boolean o;
    public boolean p;
    public final a_2 c = new a_2();
    public final View e;
    public final ListView s;

    public i(ListView list) {
        this.e = list;
        this.s = list;
    }

    /** Whether the list can still scroll in the scroller's direction. */
    public boolean e() {
        int direction = (int) Math.signum(c.d);
        return direction != 0 && s.canScrollList(direction);
    }
}
