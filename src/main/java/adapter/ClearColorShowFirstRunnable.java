/*
 * Shows the first panel and hides the other two, then removes the tint from the layout's blue line
 * and sets the title back to the default text color.
 */
package adapter;

import android.view.View;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

public final class ClearColorShowFirstRunnable
implements Runnable
{
    public final void run()
    {
        PlayerStateOne playerstateone = holder;
        playerstateone.owner.panelOne.setVisibility(View.VISIBLE);
        playerstateone.owner.panelTwo.setVisibility(View.GONE);
        playerstateone.owner.panelThree.setVisibility(View.GONE);
        // The panels are switched before this block, so they stay switched even when the
        // recoloring throws and the exception is dropped.
        try {
            playerstateone.owner.adapter.playerLayout.blueLine.clearColorFilter();
            if(playerstateone.owner.adapter.playerLayout.titleView != null)
                playerstateone.owner.adapter.playerLayout.titleView.setTextColor(
                    InvidyoApplication.instance.getResources().getColor(R.color.text_color_1));
        } catch(Exception exception) {}
    }

    public final PlayerStateOne holder;

    public ClearColorShowFirstRunnable(PlayerStateOne playerstateone)
    {
        holder = playerstateone;
    }
}
