/*
 * Puts a batch of items at the front of the activity's shared item cache and reports them to the
 * memory list adapter, under the cache's lock.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

import app.api.LoadException;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class InsertItemsRunnable implements Runnable {
    public final MemoryFragment.MemoryLoadTask outer;
    public final List items;

    public InsertItemsRunnable(MemoryFragment.MemoryLoadTask background, ArrayList items) {
        this.outer = background;
        this.items = items;
    }

    @Override
    public final void run() {
        try {
            synchronized (getWatchCameraActivity().itemsCache) {
                // Existing items shift down by the batch size, e.g. adding 4 items moves the old
                // first item from position 0 to 4.
                getWatchCameraActivity().itemsCache.addAll(0, this.items);

                try {
                    // Reports positions 0 to size minus one as new; adapter exceptions are
                    // ignored.
                    outer.fragment.adapter.notifyItemRangeInserted(0, this.items.size());
                } catch(Exception ignored) {
                }
            }
        } catch (LoadException ignored) {
        }
    }
    private WatchCameraActivity getWatchCameraActivity() throws LoadException {
        return (WatchCameraActivity) outer.fragment.getHostActivity();
    }
}
