/*
 * Makes the player's loading view visible; ShowViewTask posts it to the UI thread.
 */
package app.player;

import android.view.View;

public final class ShowViewOnUiTask implements Runnable
{
    private final ShowViewTask showTask;
    public ShowViewOnUiTask(ShowViewTask showTask)
    {
        this.showTask = showTask;
    }
    @Override
    public final void run()
    {
        showTask.videoPlayer.loadingView.setVisibility(View.VISIBLE);
    }
}
