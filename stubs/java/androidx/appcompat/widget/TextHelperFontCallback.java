// Stand-in for androidx.appcompat AppCompatTextHelper's font callback: the TextView (weakly held) and
// its text helper.
package androidx.appcompat.widget;

import android.widget.TextView;

import java.lang.ref.WeakReference;

public class TextHelperFontCallback {
    public final WeakReference<TextView> textView;
    public final AppCompatTextHelper helper;

    public TextHelperFontCallback(TextView textView, AppCompatTextHelper helper) {
        this.textView = new WeakReference<>(textView);
        this.helper = helper;
    }
}
