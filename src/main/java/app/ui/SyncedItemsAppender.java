/*
 * Appends fetched items to the fragment's events list and notifies its face adapter of the new
 * range. Both steps run under a lock on that list, so other code synchronizing on it never sees
 * the add without the matching notification.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

/**
    * Listedeki nesneleri eş zamanlı olarak güncellemek için gerekli Runnable nesnesi
    */
public final class SyncedItemsAppender implements Runnable {

        public final FaceFragment.FetchEventsTask listener;
        public final List items;

        public SyncedItemsAppender(FaceFragment.FetchEventsTask listener, ArrayList items) {
            this.listener = listener;
            this.items = items;
        }

        @Override
        public final void run() {
            synchronized (listener.fragment.events) {
                items.size();
                listener.fragment.events.addAll(items);
                final int count = items.size();
                // With 10 existing events and 4 added, the size is 14 and the range is start 10,
                // count 4.
                listener.fragment.faceAdapter.notifyItemRangeInserted(listener.fragment.events.size() - count, count);
            }
        }
    }
