/*
 * Acts only when the shared player state is 2. It then resets that state and, if the player is
 * neither suppressed nor in a hidden fragment, reattaches the source and surface at the saved
 * timestamp. In any other state nothing changes.
 */
package app.player;

import app.api.LoadException;

public final class ReloadPlayerTask implements Runnable
{
    private final VideoPlayer videoPlayer;
    public ReloadPlayerTask(VideoPlayer videoPlayer)
    {
        this.videoPlayer = videoPlayer;
    }
    @Override
    public final void run()
    {
        // This locks only this task instance, so separate instances do not exclude each other.
        synchronized (this)
        {
            if (VideoPlayer.playerState.getState() == 2)
            {
                VideoPlayer.resetState();
                if (!videoPlayer.suppressed && (!videoPlayer.fragment.isHidden()))
                {
                    try
                    {
                        videoPlayer.fragment.attachSurfaces(videoPlayer.source, videoPlayer.surfaceView, null, null, videoPlayer.timestamp, false);
                    }
                    catch (LoadException ignored)
                    {
                    }
                }
            }
        }
    }
}
