/*
 * Shows the third panel and hides the first two, then tints both the blue line and the title text
 * with the watch blue line color.
 */
package adapter;

import android.graphics.PorterDuff;
import android.view.View;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

public final class ColorBlueLoadedRunnable
implements Runnable
{
    public final void run()
    {
        PlayerStateOne playerstateone = holder;
        playerstateone.owner.panelOne.setVisibility(View.GONE);
        playerstateone.owner.panelTwo.setVisibility(View.GONE);
        playerstateone.owner.panelThree.setVisibility(View.VISIBLE);
        try {
            // SRC_ATOP paints the color only over the line's drawn pixels and keeps its
            // transparent areas, so the line keeps its shape and only its color changes.
            playerstateone.owner.adapter.playerLayout.blueLine.setColorFilter(
                    InvidyoApplication.instance.getResources().getColor(R.color.watch_blue_line_color),
                    PorterDuff.Mode.SRC_ATOP);
            // The title is recolored only when the layout has one.
            if(playerstateone.owner.adapter.playerLayout.titleView != null)
                playerstateone.owner.adapter.playerLayout.titleView.setTextColor(
                    InvidyoApplication.instance.getResources().getColor(R.color.watch_blue_line_color));
        } catch(Exception exception) {}
    }

    public final PlayerStateOne holder;

    public ColorBlueLoadedRunnable(PlayerStateOne playerstateone)
    {
        holder = playerstateone;
    }
}
