/*
 * When run, finds where a media source sits in the live-view fragment's events, then posts a
 * ScrollToPositionRunnable to the UI thread with the stored position, that index and the stored
 * flags.
 */
package app.ui;

import app.api.LoadException;
import app.model.MediaSource;

public final class ItemInsertRunnable implements Runnable {
    public final LiveViewFragment resultsScreen;
    public final MediaSource searchItem;
    public final int itemPosition;
    public final int insertFlags;

    public ItemInsertRunnable(LiveViewFragment resultsScreen, MediaSource searchItem, int itemPosition, int insertFlags) {
        this.resultsScreen = resultsScreen;
        this.searchItem = searchItem;
        this.itemPosition = itemPosition;
        this.insertFlags = insertFlags;
    }

    @Override
    public final void run() {
        LiveViewFragment lvFragment = this.resultsScreen;
        // The index is looked up when run executes, not at construction, so it reflects the events
        // list at that moment.
        Integer searchItemPosition = lvFragment.events.indexOf(this.searchItem);
        int newItemPosition = this.itemPosition;
        int currentInsertFlags = this.insertFlags;
        try {
            lvFragment.getHostActivity().runOnUiThread(
                new ScrollToPositionRunnable(lvFragment, newItemPosition, searchItemPosition, currentInsertFlags)
            );
        } catch (LoadException exceptParam) {}
    }
}
