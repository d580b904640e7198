/*
 * Receives seek-complete notifications from the player and leaves them unhandled.
 */
package app.player;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public final class SeekCompleteListener implements IMediaPlayer.OnSeekCompleteListener
{
    public SeekCompleteListener()
    {

    }

    @Override
    public final void onSeekComplete(final IMediaPlayer iMediaPlayer)
    {

    }
}
