package app.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

import app.error.HostUnavailableException;
import app.model.Session;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.activity.BaseActivity;

/**
 * On delete confirmation, runs an UpdateSleepTask for the first selected session on the thread
 * pool and logs the delete.
 */
public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final DeleteVideoClickListener listener;

    public DeleteConfirmListener(DeleteVideoClickListener deleteVideoClickListener) {
        this.listener = deleteVideoClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        SleepAnalysisFragment.UpdateSleepTask updateSleepTask;
        // Without a host activity, nothing runs and nothing is logged.
        try {
            BaseActivity activity = this.listener.fragment.getWatchCameraActivity();
            // Only the first selected session is passed, so the selection must hold at least one.
            updateSleepTask = this.listener.fragment.new UpdateSleepTask((Session) this.listener.selection.sessions.get(0));
            activity.addTask(updateSleepTask);
            updateSleepTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            InvidyoApplication.logEvent("SleepViewDeleteSleepClick", null);
        } catch (HostUnavailableException ignored) {
        }
    }
}
