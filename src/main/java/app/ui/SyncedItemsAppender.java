package app.ui;

import java.util.ArrayList;
import java.util.List;

/**
    * Listedeki nesneleri eş zamanlı olarak güncellemek için gerekli Runnable nesnesi
    */
public final class SyncedItemsAppender implements Runnable {

        public final FaceEventsFragment.FetchEventsTask listener;
        public final List items;

        public SyncedItemsAppender(FaceEventsFragment.FetchEventsTask listener, ArrayList items) {
            this.listener = listener;
            this.items = items;
        }

        @Override
        public final void run() {
            // Appending and notifying under the events lock keeps the range in step with the list.
            synchronized (listener.owner.events) {
                items.size();
                listener.owner.events.addAll(items);
                final int count = items.size();
                // The range starts at the old size, e.g. 5 existing plus 2 added gives start 5,
                // count 2.
                listener.owner.faceAdapter.notifyItemRangeInserted(listener.owner.events.size() - count, count);
            }
        }
    }
