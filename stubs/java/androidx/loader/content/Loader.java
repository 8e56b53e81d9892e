// Stand-in for androidx.loader.content.Loader (loader AAR): a loader bound to a context.
package androidx.loader.content;

import android.content.Context;

public class Loader<D> {
    private final Context context;

    public Loader(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
