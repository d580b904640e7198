/*
 * Makes a prepared MediaPlayer loop its media, so the crib tutorial video repeats.
 */
package app.ui;

import android.media.MediaPlayer;

public final class LoopingPreparedListener implements MediaPlayer.OnPreparedListener {
    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.setLooping(true);
    }
}
