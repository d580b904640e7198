/*
 * Answers every segment URL request from the player with null, supplying no URL for any segment.
 */
package app.player;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public final class ControlMessageListener implements IjkMediaPlayer.OnControlMessageListener
{
    public ControlMessageListener()
    {

    }

    @Override
    public final String onControlResolveSegmentUrl(final int segment)
    {
        return null;
    }
}
