package app.resources;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;

import java.util.WeakHashMap;

public abstract class DrawableLoader {

    /**
     * Lookups go straight to ResourceManagerInternal.get().getDrawable on every call; this class
     * keeps no cache of its own.
     */
    public static final Object placeholder = null;

    static {
        new ThreadLocal<>();
        new WeakHashMap<>(0);
    }

    public static Drawable loadDrawable(Context context, int resourceID) {
        return ResourceManagerInternal.get().getDrawable(context, resourceID);
    }

}
