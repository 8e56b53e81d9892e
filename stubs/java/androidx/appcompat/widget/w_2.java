// Stand-in for the obfuscated androidx.appcompat font callback: the TextView (weakly held, a) and its
// text helper state (b).
package androidx.appcompat.widget;

import android.widget.TextView;

import java.lang.ref.WeakReference;

public class w_2 {
    public final WeakReference<TextView> a;
    public final d0_2 b;

    public w_2(TextView textView, d0_2 helper) {
        this.a = new WeakReference<>(textView);
        this.b = helper;
    }
}
