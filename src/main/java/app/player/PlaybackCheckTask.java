/*
 * Polls a live view every 100 ms and moves it to the adjacent event when the shared player state
 * is ready with state 3 while the view's playback flag is off. Polling stops for good once the
 * host activity is unavailable, the fragment is hidden, there is no source, or the fragment is not
 * a LiveViewFragment.
 */
package app.player;

import app.api.LoadException;

import app.ui.LiveViewFragment;

public final class PlaybackCheckTask implements Runnable
{
    private final VideoPlayer videoPlayer;
    public PlaybackCheckTask(VideoPlayer videoPlayer)
    {
        this.videoPlayer = videoPlayer;
    }
    @Override
    public final void run()
    {
        try
        {
            videoPlayer.fragment.getHostActivity();
        }
        catch (LoadException ignored)
        {
            return;
        }
        if (videoPlayer.fragment.isHidden())
        {
            return;
        }
        if (videoPlayer.source != null)
        {
            if (videoPlayer.fragment instanceof LiveViewFragment)
            {
                if (!videoPlayer.suppressed)
                {
                    if (VideoPlayer.playerState != null && VideoPlayer.playerState.isReady() && VideoPlayer.playerState.getState() == 3)
                    {
                        final LiveViewFragment lw = (LiveViewFragment) videoPlayer.fragment;
                        if (!lw.isPlaybackActive)
                        {
                            lw.skipToAdjacentEvent();
                        }
                    }
                }
                // This is reposted even while suppressed, so the check keeps running until one of
                // the early exits applies.
                videoPlayer.handler.postDelayed(videoPlayer.playbackCheck, 100L);
            }
        }
    }
}
