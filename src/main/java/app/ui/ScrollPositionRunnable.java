/*
 * Measures how far the screen's horizontal center lies into the current event item and stores that
 * in lastOffset as a percent of the item's width.
 */
package app.ui;

import android.view.View;

import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class ScrollPositionRunnable implements Runnable {
    public final LiveViewFragment holder;

    public ScrollPositionRunnable(LiveViewFragment fragment) {
        this.holder = fragment;
    }

    @Override
    public final void run() {
        View view = this.holder.eventList.getLayoutManager().findViewByPosition(this.holder.currentIndex);
        if (view != null) {
            float left = view.getLeft();
            // Example: screen width 1080 gives a center of 540, and an item with left 440 and
            // width 200 gives (540 - 440) * 100 / 200 = 50. If the item has no view, lastOffset
            // keeps its old value.
            this.holder.lastOffset = (int) ((((WatchCameraActivity) this.holder.getActivity()).getScreenWidth() / 2 - left) * 100.0F) / view.getWidth();
        }

    }
}
