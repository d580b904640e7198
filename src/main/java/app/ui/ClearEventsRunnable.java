/*
 * Empties the host activity's media list on the UI thread and refreshes the summary adapter. The
 * summary load task runs it through a FutureTask and waits on it, so its later checks see the
 * emptied list.
 */
package app.ui;

import app.api.LoadException;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class ClearEventsRunnable implements Runnable {
    public final SummaryFragment.LoadEventsTask task;

    public ClearEventsRunnable(SummaryFragment.LoadEventsTask loadEventsTask) {
        this.task = loadEventsTask;
    }

    @Override
    public final void run() {
        try {
            // Locks the same list that InsertEventsRunnable locks, so a clear and an insert cannot
            // interleave; a LoadException from getHostActivity skips the clear silently.
            synchronized (((WatchCameraActivity) this.task.fragment.getHostActivity()).mediaItems) {
                // Empty the list of existing events
                ((WatchCameraActivity) this.task.fragment.getHostActivity()).mediaItems.clear();
                this.task.fragment.adapter.notifyDataSetChanged();
            }
        } catch (LoadException le) {

        }
    }
}
