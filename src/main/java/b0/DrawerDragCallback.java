package b0;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Drag handling of one edge (gravity 3 left, 5 right) of a drawer layout; StartupTask 5 uses it to
 * let the drawer peek in.
 */
public final class DrawerDragCallback {
    public final DragHelper dragHelper;
    public final DrawerLayout drawerLayout;
    public final int gravity;

    public DrawerDragCallback(DragHelper dragHelper, DrawerLayout drawerLayout, int gravity) {
        this.dragHelper = dragHelper;
        this.drawerLayout = drawerLayout;
        this.gravity = gravity;
    }
}
