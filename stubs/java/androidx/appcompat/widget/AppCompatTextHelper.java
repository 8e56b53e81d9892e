// Stand-in for androidx.appcompat AppCompatTextHelper's font state: whether an async font is awaited,
// the typeface and the text style.
package androidx.appcompat.widget;

import android.graphics.Typeface;

public class AppCompatTextHelper {
    public boolean mAsyncFontPending;
    public Typeface mFontTypeface;
    public int mStyle;
}
