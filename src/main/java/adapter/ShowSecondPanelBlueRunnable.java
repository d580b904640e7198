/*
 * Shows the second panel and hides the first and third, then tints the blue line and the title
 * text with the watch blue line color.
 */
package adapter;

import android.graphics.PorterDuff;
import android.view.View;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

public final class ShowSecondPanelBlueRunnable
implements Runnable
{
    public final void run()
    {
        // The views are reached through holder.owner, so the owner and its panels must be set
        // before run is called, or a NullPointerException follows.
        PlayerStateOne playerstateone = holder;
        playerstateone.owner.panelOne.setVisibility(View.GONE);
        playerstateone.owner.panelTwo.setVisibility(View.VISIBLE);
        playerstateone.owner.panelThree.setVisibility(View.GONE);
        // Only the recoloring is guarded, so a failure there still leaves the panels switched.
        try {
            playerstateone.owner.adapter.playerLayout.blueLine.setColorFilter(
                    InvidyoApplication.instance.getResources().getColor(R.color.watch_blue_line_color),
                    PorterDuff.Mode.SRC_ATOP);
            if(playerstateone.owner.adapter.playerLayout.titleView != null)
                playerstateone.owner.adapter.playerLayout.titleView.setTextColor(
                    InvidyoApplication.instance.getResources().getColor(R.color.watch_blue_line_color));
        } catch(Exception exception) {}
    }

    public final PlayerStateOne holder;

    public ShowSecondPanelBlueRunnable(PlayerStateOne playerstateone)
    {
        holder = playerstateone;
    }
}
