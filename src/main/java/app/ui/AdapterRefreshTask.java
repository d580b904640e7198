/*
 * Runnable that tells the given fragment's adapter its data changed, so the list redraws.
 */
package app.ui;

public final class AdapterRefreshTask implements Runnable
{
    public final SummaryFragment me;

    public AdapterRefreshTask(SummaryFragment me)
    {
        this.me = me;
    }

    @Override
    public final void run()
    {
        me.adapter.notifyDataSetChanged();
    }
}
