// Stand-in for androidx.loader.content.Loader (loader AAR): only the type and its context constructor.
package androidx.loader.content;

import android.content.Context;

public class Loader<D> {
    public Loader(Context context) {
    }
}
