/*
 * Keeps the display lit by adding the keep-screen-on flag to the host activity's window. A
 * LoadException while fetching that activity is dropped, leaving the flag unset.
 */
package app.player;

import android.view.WindowManager;

import app.api.LoadException;

public final class KeepScreenOnTask implements Runnable
{
    private final VideoPlayer videoPlayer;
    public KeepScreenOnTask(VideoPlayer videoPlayer)
    {
        this.videoPlayer = videoPlayer;
    }
    @Override
    public final void run()
    {
        try
        {
            videoPlayer.fragment.getHostActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        catch (LoadException ignored)
        {
        }
    }
}
