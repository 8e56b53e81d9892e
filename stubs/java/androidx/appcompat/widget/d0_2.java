// Stand-in for the obfuscated androidx.appcompat text helper state: whether an async font is awaited
// (k), the typeface (j) and the text style (i).
package androidx.appcompat.widget;

import android.graphics.Typeface;

public class d0_2 {
    public boolean k;
    public Typeface j;
    public int i;
}
