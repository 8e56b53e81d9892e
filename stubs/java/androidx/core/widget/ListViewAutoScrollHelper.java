// Stand-in for androidx.core ListViewAutoScrollHelper: scrolls list mListView while a touch on view
// mTarget stays near its edge. mAnimating: animating, mNeedsReset: scroller needs a reset,
// mNeedsCancel: a cancel must be sent.
package androidx.core.widget;

import android.view.View;
import android.widget.ListView;

public class ListViewAutoScrollHelper {
    public boolean mAnimating;
    public boolean mNeedsReset;
    public boolean mNeedsCancel;
    public final ClampedScroller mScroller = new ClampedScroller();
    public final View mTarget;
    public final ListView mListView;

    public ListViewAutoScrollHelper(ListView list) {
        this.mTarget = list;
        this.mListView = list;
    }

    /** Whether the list can still scroll in the scroller's direction. */
    public boolean canTargetScroll() {
        int direction = (int) Math.signum(mScroller.mTargetVelocityY);
        return direction != 0 && mListView.canScrollList(direction);
    }
}
