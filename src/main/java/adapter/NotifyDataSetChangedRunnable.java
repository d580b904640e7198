/*
 * Wraps one notifyDataSetChanged call on the holder's adapter so the refresh can be passed around
 * as a Runnable.
 */
package adapter;

public final class NotifyDataSetChangedRunnable
implements Runnable
{
    public final void run()
    {
        holder.owner.adapter.notifyDataSetChanged();
    }

    public final PlayerStateOne holder;

    public NotifyDataSetChangedRunnable(PlayerStateOne playerstateone)
    {
        holder = playerstateone;
    }
}
