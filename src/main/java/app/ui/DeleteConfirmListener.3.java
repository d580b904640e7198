package app.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

import java.util.HashMap;

import app.api.DeviceModels;
import app.model.Playlist;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

/**
 * Positive button of the delete dialog. It deletes the event at currentIndex through
 * DeleteEventTask and logs the event's age in hours.
 */
public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final DeleteClickListener listener;

    public DeleteConfirmListener(DeleteClickListener listener) {

        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        DeleteClickListener _liko = this.listener;
        // currentIndex is read when the button is pressed. An index at or past the end of events
        // does nothing.
        if (_liko.fragment.events.size() > _liko.fragment.currentIndex) {
            WatchCameraActivity activity = (WatchCameraActivity) _liko.fragment.getActivity();
            AsyncTask task = activity.new DeleteEventTask(((Playlist) _liko.fragment.events.get(_liko.fragment.currentIndex)).id,
                    "e", _liko.fragment.currentIndex, _liko.fragment.adapter, _liko.fragment.events);
            // The task is added while holding the runningTasks monitor.
            synchronized (activity.runningTasks) {
                activity.runningTasks.add(task);
            }
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            HashMap pack = new HashMap();
            // The age is computed by DeviceModels.hoursSince from the event's timestamp.
            pack.put("ageInHours", DeviceModels.hoursSince(((Playlist) _liko.fragment.events.get(_liko.fragment.currentIndex)).timestamp));
            InvidyoApplication.logEventWithParams("LiveViewDeleteEventClick", _liko.fragment.getBaseActivity(), pack);
        }
    }
}
