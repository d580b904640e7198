/*
 * Shows the loading view by posting ShowViewOnUiTask to the host activity's UI thread. Nothing
 * happens when the player has no loading view or no fragment, and any failure while posting is
 * dropped.
 */
package app.player;

public final class ShowViewTask implements Runnable
{
    final VideoPlayer videoPlayer;
    public ShowViewTask(VideoPlayer videoPlayer)
    {
        this.videoPlayer = videoPlayer;
    }
    @Override
    public final void run()
    {
        if (videoPlayer.loadingView != null)
        {
            if (videoPlayer.fragment != null)
            {
                synchronized (this)
                {
                    try
                    {
                        videoPlayer.fragment.getHostActivity().runOnUiThread(new ShowViewOnUiTask(this));
                    }
                    catch (Exception ignored)
                    {
                    }
                }
            }
        }
    }
}
