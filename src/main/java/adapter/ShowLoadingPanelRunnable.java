/*
 * Shows the third panel and hides the first two, with the same visibility as
 * ColorBlueLoadedRunnable but without changing any colors.
 */
package adapter;

import android.view.View;

public final class ShowLoadingPanelRunnable
implements Runnable
{
    public final void run()
    {
        PlayerStateOne playerstateone = holder;
        playerstateone.owner.panelOne.setVisibility(View.GONE);
        playerstateone.owner.panelTwo.setVisibility(View.GONE);
        playerstateone.owner.panelThree.setVisibility(View.VISIBLE);
    }

    public final PlayerStateOne holder;

    public ShowLoadingPanelRunnable(PlayerStateOne playerstateone)
    {
        holder = playerstateone;
    }
}
