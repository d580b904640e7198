/*
 * Posts a chart refresh, built from the player's start time and timestamp, to the host activity's
 * UI thread. It is skipped when VideoPlayer's destroyed flag is set. A LoadException while
 * fetching the host activity cancels it without notice.
 */
package app.player;

import app.api.LoadException;

public final class PostLayoutTask implements Runnable
{
    private final VideoPlayer videoPlayer;
    public PostLayoutTask(VideoPlayer videoPlayer)
    {
        this.videoPlayer = videoPlayer;
    }
    @Override
    public final void run()
    {
        final VideoPlayer videoPlayer = this.videoPlayer;
        try
        {
            if (VideoPlayer.destroyed)
            {
                return;
            }
            videoPlayer.fragment.getHostActivity().runOnUiThread(videoPlayer.new RefreshChartRunnable(videoPlayer.startTime, videoPlayer.timestamp));
        }
        catch (LoadException ignored)
        {
        }
    }
}
