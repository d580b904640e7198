/*
 * Prepends one page of events to the host activity's media list on the UI thread and reports the
 * new range to the summary adapter. The backward load reverses each page before posting it, and
 * the list is locked while it is changed.
 */
package app.ui;

import java.util.List;

import app.api.LoadException;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

/**
 * Inserts new Summary items into the UI collection
 */
public final class InsertEventsRunnable implements Runnable {
    public final SummaryFragment.LoadEventsTask loadTask;
    public final List events;

    public InsertEventsRunnable(SummaryFragment.LoadEventsTask fetchEventsTask, List items) {
        this.loadTask = fetchEventsTask;
        this.events = items;
    }

    @Override
    public final void run() {
        try {
            synchronized (((WatchCameraActivity) this.loadTask.fragment.getHostActivity()).mediaItems) {
                ((WatchCameraActivity) this.loadTask.fragment.getHostActivity()).mediaItems.addAll(0, this.events);
                try {
                    // With three events this reports positions 0 to 2. A failure here is ignored,
                    // so the items stay in the list even if the adapter is not told.
                    this.loadTask.fragment.adapter.notifyItemRangeInserted(0, this.events.size());
                } catch (Exception eie) {
                }
            }
        } catch (LoadException le) {

        }
    }
}
