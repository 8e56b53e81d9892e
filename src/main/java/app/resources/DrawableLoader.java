package app.resources;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.v_2;

import java.util.WeakHashMap;

public abstract class DrawableLoader {

    /**
     * Lookups go straight to v_2.e().f on every call; this class keeps no cache of its own.
     */
    public static final Object placeholder = null;

    static {
        new ThreadLocal<>();
        new WeakHashMap<>(0);
    }

    public static Drawable loadDrawable(Context context, int resourceID) {
        return v_2.e().f(context, resourceID);
    }

}
