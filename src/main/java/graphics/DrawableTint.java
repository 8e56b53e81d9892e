/*
 * Static helper that applies a tint colour to a drawable through setTint.
 */
package graphics;

import android.graphics.drawable.Drawable;

public final class DrawableTint {
    private DrawableTint() {
    }

    public static void setTint(Drawable drawable, int color) {
        drawable.setTint(color);
    }
}
