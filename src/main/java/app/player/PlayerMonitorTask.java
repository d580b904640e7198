/*
 * Runs as a watchdog on the player's handler about once a second. If there is no player, or it is
 * not playing, it restarts playback and does not repost itself, unless a one-shot skip flag is
 * set. A local player restarts from its resume position; otherwise the live view starts again.
 * While playing, it compares the decode frame rate with the last reading and restarts after enough
 * unchanged readings. At most once every two minutes, it also starts a background thread that
 * checks for a local connection.
 */
package app.player;

import app.api.LoadException;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import tr.com.obbetec.invidyo.InvidyoApplication;

import app.ui.LiveViewFragment;

public final class PlayerMonitorTask implements Runnable
{
    final VideoPlayer videoPlayer;
    public PlayerMonitorTask(VideoPlayer videoPlayer)
    {
        this.videoPlayer = videoPlayer;
    }
    @Override
    public final void run()
    {
        if (VideoPlayer.player == null || (!VideoPlayer.player.isPlaying()))
        {
            // The flag is consumed, so only one restart is skipped; neither exit from this branch
            // reposts the monitor.
            if (VideoPlayer.skipRestart)
            {
                VideoPlayer.skipRestart = false;
                return;
            }
            InvidyoApplication.logEvent("RestarRunnableWithNoPlayer", null);
            videoPlayer.stallCount = 0;
            videoPlayer.lastFps = null;
            if (videoPlayer.isLocal)
            {
                videoPlayer.restartPlayback(videoPlayer.resumePosition);
            }
            else
            {
                try
                {
                    ((LiveViewFragment)videoPlayer.fragment).startPlayback(null,
                            videoPlayer.surfaceView, null, 0L, true, true, true);
                }
                catch (LoadException ignored)
                {
                }
            }
            return;
        }
        try
        {
            Float currentFps = VideoPlayer.player.getVideoDecodeFramesPerSecond();

            // An unchanged decode rate over several checks means the stream is stalled
            if (videoPlayer.lastFps == null || !currentFps.equals(videoPlayer.lastFps))
            {
                videoPlayer.stallCount = 0;
            }
            else if (videoPlayer.stallCount >= 4 && currentFps < 10.0f || videoPlayer.stallCount >= 8)
            {
                // The condition groups as (stallCount >= 4 and fps < 10) or stallCount >= 8. For
                // example, a rate stuck at 5.0 restarts on the sixth identical reading, and one
                // stuck at 25.0 restarts on the tenth.
                videoPlayer.stallCount = 0;
                videoPlayer.lastFps = null;
                if (videoPlayer.isLocal)
                {
                    videoPlayer.restartPlayback(videoPlayer.resumePosition);
                }
                else
                {
                    try
                    {
                        ((LiveViewFragment)videoPlayer.fragment).startPlayback(null,
                                videoPlayer.surfaceView, null, 0L, true, true, true);
                    }
                    catch (LoadException ignored)
                    {
                    }
                }
                return;
            }
            else
            {
                videoPlayer.stallCount++;
            }

            videoPlayer.lastFps = currentFps;

            // 1000 * 60 * 2 is 120000 ms, so reconnect checks start at most every two minutes.
            if (videoPlayer.lastReconnect == null ||
                    (System.currentTimeMillis() - videoPlayer.lastReconnect > 1000 * 60 * 2))
            {
                videoPlayer.lastReconnect = System.currentTimeMillis();
                new Thread(new SwitchToLocalConnectionTask(this)).start();
            }
            // Removing before posting leaves at most one pending monitor callback on the handler.
            videoPlayer.handler.removeCallbacks(videoPlayer.playerMonitor);
            videoPlayer.handler.postDelayed(videoPlayer.playerMonitor, 1000L);
            return;
        }
        catch (Exception e)
        {
            // A failure while reading the player is recorded to Crashlytics, and the monitor is
            // still reposted below.
            final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            if (crashlytics == null)
            {
                throw new NullPointerException("FirebaseCrashlytics component is not present.");
            }
            crashlytics.recordException(e);
        }
        videoPlayer.handler.removeCallbacks(videoPlayer.playerMonitor);
        videoPlayer.handler.postDelayed(videoPlayer.playerMonitor, 1000L);
    }
}
