/*
 * Tells the adapter its data changed so its rows refresh, then removes the blue line's tint and
 * sets the title back to the default text color.
 */
package adapter;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

public final class NotifyAndClearColorRunnable
        implements Runnable
{
    public final PlayerStateTwo holder;

    public NotifyAndClearColorRunnable(PlayerStateTwo playerstatetwo) {holder = playerstatetwo;}

    public final void run()
    {
        PlayerStateTwo playerstatetwo = holder;
        playerstatetwo.owner.adapter.notifyDataSetChanged();
        playerstatetwo.owner.adapter.playerLayout.blueLine.clearColorFilter();
        // No exception is caught here, so a failure in any step reaches whoever runs this.
        if(playerstatetwo.owner.adapter.playerLayout.titleView != null)
            playerstatetwo.owner.adapter.playerLayout.titleView.setTextColor(
                    InvidyoApplication.instance.getResources().getColor(R.color.text_color_1));
    }
}
