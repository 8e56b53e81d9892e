// Stand-in for androidx.viewpager.widget.ViewPager (viewpager AAR): only the scroll state.
package androidx.viewpager.widget;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Lays every child over the pager's full bounds, unlike the real ViewPager, which offsets each
 * page by position.
 */
public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;

    public int scrollState;

    public ViewPager(Context context) {
        super(context);
    }

    public void setScrollState(int newState) {
        scrollState = newState;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int n = 0; n < getChildCount(); n++) {
            getChildAt(n).layout(0, 0, r - l, b - t);
        }
    }
}
