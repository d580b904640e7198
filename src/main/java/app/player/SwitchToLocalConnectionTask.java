/*
 * Runs on a background thread started by PlayerMonitorTask. It first makes sure the API session is
 * logged in with the stored credentials. A local player then reloads the current resource.
 * Otherwise, at most every five minutes, it looks for a local stream and restarts live playback
 * when one has a usable URL outside the media service.
 */
package app.player;

import app.model.MediaSource;

import app.api.InvidyoApi;
import app.api.LoadException;

import tr.com.obbetec.invidyo.InvidyoApplication;

import app.ui.LiveViewFragment;

public final class SwitchToLocalConnectionTask implements Runnable
{
    private final PlayerMonitorTask monitor;
    public SwitchToLocalConnectionTask(PlayerMonitorTask monitor)
    {
        this.monitor = monitor;
    }
    @Override
    public final void run()
    {
        InvidyoApi.ensureLoggedIn(
                InvidyoApplication.getUsername(),
                InvidyoApplication.getPassword(),
                InvidyoApplication.getLoginType(),
                InvidyoApplication.getToken(),
                monitor.videoPlayer.activity);
        if (monitor.videoPlayer.isLocal)
        {
            // The time is stamped here too, so after leaving local mode the next lookup waits five
            // minutes.
            monitor.videoPlayer.lastSwitchCheck = System.currentTimeMillis();
            VideoPlayer.loadSource(monitor.videoPlayer,
                    monitor.videoPlayer.activity.currentResource, false);
        }
        else if (monitor.videoPlayer.lastSwitchCheck == null ||
                (System.currentTimeMillis() - monitor.videoPlayer.lastSwitchCheck > 1000 * 60 * 5))
        {
            // The time is stamped before the lookup, so even a slow or failed search holds off the
            // next one; 1000 * 60 * 5 is 300000 ms.
            monitor.videoPlayer.lastSwitchCheck = System.currentTimeMillis();

            // Restart playback if a stream outside the cloud service is reachable
            final MediaSource localStream = monitor.videoPlayer.findLocalStream(
                    monitor.videoPlayer.activity.currentResource,
                    true,
                    true,
                    monitor.videoPlayer.activity);
            if (localStream != null)
            {
                if (localStream.sourceUrl != null)
                {
                    // Null and empty URLs are both skipped, so only a real address reaches the
                    // host check.
                    if (!"".equals(localStream.sourceUrl))
                    {
                        if (!localStream.sourceUrl.contains("media.service.example"))
                        {
                            monitor.videoPlayer.activity.trackEvent("SwitchToLocalConnection", null);
                            try
                            {
                                ((LiveViewFragment)monitor.videoPlayer.fragment).startPlayback(null,
                                        monitor.videoPlayer.surfaceView, null, 0L, true, true, true);
                            }
                            catch (LoadException ignored)
                            {
                            }
                        }
                    }
                }
            }
        }
    }
}
