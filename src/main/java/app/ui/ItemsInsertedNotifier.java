/*
 * Tells the owning fragment's adapter that the given items were inserted at the end of its events
 * list, so it must run after they are appended.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

/**
    * Listeye eklenen nesneleri adaptöre bildiren {@link Runnable} nesnesi
    */
public final class ItemsInsertedNotifier implements Runnable {

        public final LiveViewFragment.EventsLoadTask listener;
        public final List items;

        public ItemsInsertedNotifier(LiveViewFragment.EventsLoadTask listener, ArrayList items) {
            this.listener = listener;
            this.items = items;
        }
        @Override
        public final void run() {
            try {
                final LiveViewFragment outerClass = listener.owner;
                // The range starts at the list size minus the batch size; e.g. 25 events after
                // adding 5 gives start 20, count 5.
                outerClass.adapter.notifyItemRangeInserted(outerClass.events.size() - items.size(), items.size());
            } catch (Exception e) {
                // Hata yok sayılır.
            }
        }
    }
