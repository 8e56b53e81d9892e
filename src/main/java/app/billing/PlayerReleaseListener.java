/*
 * Frees a MediaPlayer's native resources as soon as playback finishes.
 */
package app.billing;

import android.media.MediaPlayer;

public final class PlayerReleaseListener implements MediaPlayer.OnCompletionListener {

    @Override
    public final void onCompletion(MediaPlayer player) {
        player.release();
    }

}
