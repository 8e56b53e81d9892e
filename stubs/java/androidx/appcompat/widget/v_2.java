// Stand-in for the obfuscated androidx.appcompat ResourceManagerInternal: a singleton that loads drawables.
package androidx.appcompat.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class v_2 {
    private static v_2 instance;

    public static synchronized v_2 e() {
        if (instance == null) {
            instance = new v_2();
        }
        return instance;
    }

    public Drawable f(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
