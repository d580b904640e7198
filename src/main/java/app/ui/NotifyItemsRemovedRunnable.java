/*
 * Tells the live view adapter that its first count items were removed and shows the loading
 * animation while new events are awaited.
 */
package app.ui;

import android.view.View;

public final class NotifyItemsRemovedRunnable implements Runnable {
            public final LiveViewFragment.CenterEventsTask adapter;
            public final int count;

            public NotifyItemsRemovedRunnable(LiveViewFragment.CenterEventsTask background, int responses) {
                this.adapter = background;
                this.count = responses;
            }

            @Override public final void run() {
                // Only notifies the adapter; the backing list must already hold the matching
                // change before this runs.
                adapter.outer.adapter.notifyItemRangeRemoved(0, this.count);
                adapter.outer.loadingAnimation.setVisibility(View.VISIBLE);
            }
        }
