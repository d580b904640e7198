/*
 * Unless the player is marked destroyed, posts a chart refresh for its start time and timestamp to
 * the host activity's UI thread. If the host activity cannot be obtained, the task ends quietly.
 */
package app.player;

import app.api.LoadException;

public final class PostLayoutRetryTask implements Runnable
{
    private final VideoPlayer videoPlayer;
    public PostLayoutRetryTask(VideoPlayer videoPlayer)
    {
        this.videoPlayer = videoPlayer;
    }
    @Override
    public final void run()
    {
        try
        {
            if (videoPlayer.destroyed)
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
