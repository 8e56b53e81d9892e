/*
 * Caches the four views of one voice list row for reuse.
 */
package app.voice;

import android.widget.ImageView;
import android.widget.TextView;

public final class VoiceItemViewHolder {
    public ImageView icon;
    public TextView title;
    public TextView subtitle;
    public ImageView badge;
}
