/*
 * Removes the tint from the layout's blue line and sets the title back to the default text color,
 * without changing which panel is visible.
 */
package adapter;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

public final class ClearColorTextRunnable
implements Runnable
{
    public final void run()
    {
        PlayerStateOne playerstateone = holder;
        playerstateone.owner.adapter.playerLayout.blueLine.clearColorFilter();
        // The layout may have no title view, so the title is recolored only when one exists.
        if(playerstateone.owner.adapter.playerLayout.titleView != null)
            playerstateone.owner.adapter.playerLayout.titleView.setTextColor(
                    InvidyoApplication.instance.getResources().getColor(R.color.text_color_1));
    }

    public final PlayerStateOne holder;

    public ClearColorTextRunnable(PlayerStateOne playerstateone)
    {
        holder = playerstateone;
    }
}
