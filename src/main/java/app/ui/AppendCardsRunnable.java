/*
 * Appends a batch of items to the end of the activity's shared item cache and tells the memory
 * list adapter which positions were added, holding the cache's lock for both steps.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

import app.api.LoadException;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class AppendCardsRunnable implements Runnable {
    public final MemoryFragment.MemoryLoadTask outer;
    public final List items;

    public AppendCardsRunnable(MemoryFragment.MemoryLoadTask background, ArrayList items) {
        this.outer = background;
        this.items = items;
    }

    @Override
    public final void run() {
        try {
            // Locking the cache keeps the add and the position arithmetic consistent with other
            // code that locks the same list.
            synchronized (getWatchCameraActivity().itemsCache) {
                ArrayList linksArrayList = new ArrayList();
                linksArrayList.addAll(this.items);
                getWatchCameraActivity().itemsCache.addAll(linksArrayList);

                try {
                    // Start position is the size after adding minus the batch size: a cache of 10
                    // plus 5 items gives size 15, so positions 10 to 14 are reported. Adapter
                    // exceptions are ignored.
                    outer.fragment.adapter.notifyItemRangeInserted(getWatchCameraActivity().itemsCache.size() - linksArrayList.size(), linksArrayList.size());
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
