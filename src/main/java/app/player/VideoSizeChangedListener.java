/*
 * Receives each video size change from the player, with its four integer arguments, and leaves it
 * unhandled.
 */
package app.player;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public final class VideoSizeChangedListener implements IMediaPlayer.OnVideoSizeChangedListener
{
    public VideoSizeChangedListener()
    {

    }

    @Override
    public final void onVideoSizeChanged(final IMediaPlayer iMediaPlayer, final int i, final int i1, final int i2, final int i3)
    {

    }
}
