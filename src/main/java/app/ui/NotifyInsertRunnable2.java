/*
 * Tells the live view adapter that as many rows as this list holds were inserted at the top; the
 * list itself is not changed here.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

public final class NotifyInsertRunnable2 implements Runnable {
    public final LiveViewFragment.EventsLoadTask holder;
    public final List items;

    public NotifyInsertRunnable2(LiveViewFragment.EventsLoadTask task, ArrayList insertlist) {
        this.holder = task;
        this.items = insertlist;
    }

    @Override
    public final void run() {
        this.holder.fragment.adapter.notifyItemRangeInserted(0, this.items.size());
    }
}
