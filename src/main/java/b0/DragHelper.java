package b0;

import android.view.View;

/**
 * Moves a dragged drawer; edgeSize is the width of the edge strip that catches a drag.
 */
public class DragHelper {
    public int edgeSize;

    public DragHelper(int edgeSize) {
        this.edgeSize = edgeSize;
    }

    /** Puts the view at (left, top); true when it moved. */
    public boolean settleCapturedViewAt(View view, int left, int top) {
        int dx = left - view.getLeft();
        int dy = top - view.getTop();
        view.offsetLeftAndRight(dx);
        view.offsetTopAndBottom(dy);
        return dx != 0 || dy != 0;
    }
}
