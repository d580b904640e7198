/*
 * Makes a MediaPlayer loop its media once it is prepared, so a video set to use it starts over
 * whenever it reaches the end.
 */
package adapter;

import android.media.MediaPlayer;

public final class LoopingPreparedListener implements MediaPlayer.OnPreparedListener
{
    // ====================================================================================
    //  Override
    // ====================================================================================
    @Override
    public void onPrepared(MediaPlayer mediaPlayer)
    {
        mediaPlayer.setLooping(true);
    }
}
