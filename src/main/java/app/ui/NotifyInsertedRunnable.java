/*
 * Tells the adapter that items 0 to events.size()-1 were inserted; for example, five events give
 * the range (0, 5). Any exception thrown is ignored.
 */
package app.ui;

public final class NotifyInsertedRunnable implements Runnable {
    public final LiveViewFragment.CenterEventsTask adapterHolder;

    public NotifyInsertedRunnable(LiveViewFragment.CenterEventsTask adapterHolder) {
        this.adapterHolder = adapterHolder;
    }

    @Override
    public final void run() {
        try {
            this.adapterHolder.fragment.adapter.notifyItemRangeInserted(0, this.adapterHolder.fragment.events.size());
        } catch (Exception e) {
        }
    }
}
