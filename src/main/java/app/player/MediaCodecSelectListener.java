/*
 * Returns null for every codec query, naming no decoder for any MIME type, profile or level the
 * player asks about.
 */
package app.player;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public final class MediaCodecSelectListener implements IjkMediaPlayer.OnMediaCodecSelectListener
{
    public MediaCodecSelectListener()
    {
    }

    @Override
    public final String onMediaCodecSelect(final IMediaPlayer mp, final String mimeType, final int profile, final int level)
    {
        return null;
    }
}
