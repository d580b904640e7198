/*
 * Handles the confirm press of the delete dialog. It checks that currentIndex is inside events,
 * registers a DeleteItemTask with the hosting WatchCameraActivity and starts it on the thread-pool
 * executor, then logs an analytics event with the event's age.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

import java.util.HashMap;

import app.api.ApiConstants;
import app.model.Playlist;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

/**
 * Positive button of the delete dialog. It deletes the event at currentIndex through
 * DeleteItemTask and logs the event's age in hours.
 */
public final class DeleteEventConfirmListener implements DialogInterface.OnClickListener {
    /**
     * The click listener that built the dialog; its fragment supplies events, currentIndex,
     * adapter and the activity.
     */
    public final DeleteEventClickListener listener;

    public DeleteEventConfirmListener(DeleteEventClickListener listener) {

        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        // Only the upper bound is checked here, and the index is read at press time; the click
        // listener shows the dialog only when the index is above -1.
        if (listener.fragment.events.size() > listener.fragment.currentIndex) {
            WatchCameraActivity activity = (WatchCameraActivity) listener.fragment.getActivity();
            // The "e" argument, the index, the adapter and the list all go to the task together,
            // so it can act on the same list the fragment shows.
            WatchCameraActivity.DeleteItemTask task = activity.new DeleteItemTask(((Playlist) listener.fragment.events.get(listener.fragment.currentIndex)).id,
                    "e", listener.fragment.currentIndex, listener.fragment.adapter, listener.fragment.events);
            activity.addTask(task);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            // A raw HashMap of log parameters that holds one key, ageInHours.
            HashMap pack = new HashMap();
            // The age is computed by ApiConstants.hoursSince from the event's timestamp.
            pack.put("ageInHours", ApiConstants.hoursSince(((Playlist) listener.fragment.events.get(listener.fragment.currentIndex)).timestamp));
            InvidyoApplication.logEvent("LiveViewDeleteEventClick", listener.fragment.getBaseActivity(), pack);
        }
    }
}
