/*
 * Runs when the delete dialog is confirmed, starting an UpdateSleepTask for the first segment of
 * the listener's combined session.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

import app.api.LoadException;
import app.model.Session;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.activity.BaseActivity;

public final class DeleteSleepConfirmListener implements DialogInterface.OnClickListener {
    public final DeleteVideoClickListener listener;

    public DeleteSleepConfirmListener(DeleteVideoClickListener deleteVideoClickListener) {
        this.listener = deleteVideoClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        SleepAnalysisFragment.UpdateSleepTask updateSleepTask;
        try {
            BaseActivity activity = this.listener.outer.getWatchCameraActivity();
            // segments must not be empty; get(0) on an empty list throws, and that is not caught
            // here.
            updateSleepTask = this.listener.outer.new UpdateSleepTask((Session) this.listener.combinedSession.segments.get(0));
            // The task is registered with the activity, then run on the shared thread pool rather
            // than the serial executor.
            activity.addTask(updateSleepTask);
            updateSleepTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            // Logged only after the task starts; a LoadException skips both.
            InvidyoApplication.logEvent("SleepViewDeleteSleepClick", null);
        } catch (LoadException ignored) {
        }
    }
}
