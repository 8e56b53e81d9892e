package androidx.appcompat.app;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * List adapter of the settings pickers (speed 1, pitch 2, volume 3, punctuation pause 4): one row
 * of the given layout per value label, the current value already marked in its label.
 */
public final class PickerAdapter extends ArrayAdapter<String> {
    public final int kind;

    public PickerAdapter(Context context, int resource, String[] items, int kind) {
        super(context, resource, items);
        this.kind = kind;
    }
}
