/*
 * Appends a new results entry, marked ready and tagged with the current resource's category, to
 * the host activity's media item list. It then tells the summary adapter that the new last row was
 * inserted. A LoadException from the fragment accessors skips the whole step without notice.
 */
package app.ui;

import app.api.LoadException;
import app.model.Results;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class AddCameraItemRunnable implements Runnable {

    public final SummaryFragment.LoadEventsTask task;

    public AddCameraItemRunnable(SummaryFragment.LoadEventsTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            Results newResults = new Results();
            newResults.ready = true;
            newResults.category = this.task.fragment.getWatchCameraActivity().currentResource.category;
            // The add and the notify happen under one lock on the list, so size() - 1 is still the
            // index of the entry just added, as long as other writers lock the same list.
            synchronized (((WatchCameraActivity) this.task.fragment.getHostActivity()).mediaItems) {
                ((WatchCameraActivity) this.task.fragment.getHostActivity()).mediaItems.add(newResults);
                SummaryFragment summary = this.task.fragment;
                summary.adapter.notifyItemInserted(((WatchCameraActivity) summary.getHostActivity()).mediaItems.size() - 1);
            }
        } catch (LoadException ignored) {
        }
    }
}
