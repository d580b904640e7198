package app.ui;

/**
 * Scrolls the event list after an insert: to the item that was looked up when it is still in the
 * list, otherwise to the insert position. Flag 1 scrolls smoothly.
 */
public final class ScrollToPositionRunnable implements Runnable {
    public final LiveViewFragment fragment;
    public final int insertPosition;
    public final Integer itemPosition;
    public final int flags;

    public ScrollToPositionRunnable(LiveViewFragment fragment, int insertPosition, Integer itemPosition, int flags) {
        this.fragment = fragment;
        this.insertPosition = insertPosition;
        this.itemPosition = itemPosition;
        this.flags = flags;
    }

    @Override
    public final void run() {
        int target = itemPosition != null && itemPosition >= 0 ? itemPosition : insertPosition;
        if (target < 0 || fragment.eventList == null) {
            return;
        }
        if (flags == 1) {
            fragment.eventList.smoothScrollToPosition(target);
        } else {
            fragment.eventList.scrollToPosition(target);
        }
        fragment.currentIndex = target;
    }
}
