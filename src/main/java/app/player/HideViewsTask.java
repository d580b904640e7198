/*
 * Hides the fragment's bottom layout and left icon, reached through the hider's player. Any
 * exception, such as a null view, is dropped.
 */
package app.player;

import android.view.View;

public final class HideViewsTask implements Runnable
{
    private final VideoPlayer.ViewHider viewHider;
    public HideViewsTask(VideoPlayer.ViewHider viewHider)
    {
        this.viewHider = viewHider;
    }
    @Override
    public final void run()
    {
        try
        {
            // If this line throws, the left icon below stays visible.
            viewHider.videoPlayer.fragment.bottomLayout.setVisibility(View.GONE);
            viewHider.videoPlayer.fragment.leftIcon.setVisibility(View.GONE);
        }
        catch (Exception ignored)
        {
        }
    }
}
