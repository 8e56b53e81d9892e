// Stand-in for androidx.drawerlayout.widget.DrawerLayout (drawerlayout AAR): drawers are children
// whose LayoutParams gravity is LEFT or RIGHT; closeDrawer moves one off screen.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class DrawerLayout extends ViewGroup {
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int gravity;
        /** The drawer is peeking in from its edge. */
        public boolean isPeeking;

        public LayoutParams(int width, int height, int gravity) {
            super(width, height);
            this.gravity = gravity;
        }
    }

    /** A cancel event was already sent to the children. */
    public boolean mChildrenCanceledTouch;
    public int lockModeLeft;
    public int lockModeRight;

    public DrawerLayout(Context context) {
        super(context);
    }

    public View findDrawerWithGravity(int gravity) {
        int wanted = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int n = 0; n < getChildCount(); n++) {
            View child = getChildAt(n);
            if (child.getLayoutParams() instanceof LayoutParams) {
                int childGravity = Gravity.getAbsoluteGravity(((LayoutParams) child.getLayoutParams()).gravity,
                        getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
                if (childGravity == wanted) {
                    return child;
                }
            }
        }
        return null;
    }

    public int getDrawerLockMode(View drawer) {
        int gravity = ((LayoutParams) drawer.getLayoutParams()).gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        return gravity == Gravity.LEFT ? lockModeLeft : lockModeRight;
    }

    public void closeDrawer(View drawer) {
        LayoutParams lp = (LayoutParams) drawer.getLayoutParams();
        lp.isPeeking = false;
        int width = drawer.getWidth();
        int left = (lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? -width : getWidth();
        // The drawer moves off screen at once, whereas the library slides it there with an
        // animation.
        drawer.offsetLeftAndRight(left - drawer.getLeft());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int n = 0; n < getChildCount(); n++) {
            View child = getChildAt(n);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (child.getLayoutParams() instanceof LayoutParams) {
                int gravity = ((LayoutParams) child.getLayoutParams()).gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                // Drawers are always laid out fully off screen, whatever their open state, unlike
                // the library, which places them by how far they are open.
                int left = gravity == Gravity.LEFT ? -w : r - l;
                child.layout(left, 0, left + w, h);
            } else {
                child.layout(0, 0, r - l, b - t);
            }
        }
    }
}
