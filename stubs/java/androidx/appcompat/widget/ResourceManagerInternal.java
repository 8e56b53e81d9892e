// Stand-in for androidx.appcompat ResourceManagerInternal: a singleton that loads drawables.
package androidx.appcompat.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class ResourceManagerInternal {
    private static ResourceManagerInternal instance;

    public static synchronized ResourceManagerInternal get() {
        if (instance == null) {
            instance = new ResourceManagerInternal();
        }
        return instance;
    }

    public Drawable getDrawable(Context context, int resId) {
        // A plain context load; appcompat also applies tints and caches.
        return context.getDrawable(resId);
    }
}
