/*
 * Receives the player's buffering percentage updates and ignores them, so registering it changes
 * nothing.
 */
package app.player;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public final class BufferingUpdateListener implements IMediaPlayer.OnBufferingUpdateListener
{
    public BufferingUpdateListener()
    {

    }

    @Override
    public final void onBufferingUpdate(final IMediaPlayer mp, final int percent)
    {

    }
}
