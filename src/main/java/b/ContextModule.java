package b;

import android.content.Context;

/**
 * Holds the application context that the providers build from.
 */
public final class ContextModule {
    public final Context context;

    public ContextModule(Context context) {
        this.context = context;
    }
}
