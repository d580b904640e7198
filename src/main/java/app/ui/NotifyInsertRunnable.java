/*
 * Tells the live-view fragment's adapter that one item was added at the end of its events list,
 * swallowing any exception from that call.
 */
package app.ui;

public final class NotifyInsertRunnable implements Runnable {
    public final LiveViewFragment.EventsLoadTask holder;

    public NotifyInsertRunnable(LiveViewFragment.EventsLoadTask holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        try{
            holder.fragment.adapter.notifyItemInserted(holder.fragment.events.size() - 1);
        }catch(Exception ee){}
    }
}
