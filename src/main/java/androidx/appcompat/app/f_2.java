package androidx.appcompat.app;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * List adapter of the settings pickers (speed 1, pitch 2, volume 3, punctuation pause 4): one row
 * of the given layout per value label, the current value already marked in its label.
 */
public final class f_2 extends ArrayAdapter<String> {
    public final int kind;

    public f_2(Context context, int resource, String[] items, int kind) {
        super(context, resource, items);
        this.kind = kind;
    }
}
