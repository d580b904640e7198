/*
 * Carries out a clip deletion once the user confirms it in the dialog. Through the
 * DeleteClickListener it was built with, it reads the clip's id and its current position in the
 * adapter's list. It then queues a DeleteItemTask on the hosting WatchCameraActivity, passing the
 * adapter and its backing list, and starts the task on the shared AsyncTask thread pool. Finally
 * it logs the clip's age in hours.
 */
package adapter;

import android.content.DialogInterface;
import android.os.AsyncTask;

import app.api.ApiConstants;
import app.model.Results;

import java.util.HashMap;
import java.util.List;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class DeleteVideoConfirmListener implements DialogInterface.OnClickListener {
    public final DeleteClickListener deleteClickListener;

    public DeleteVideoConfirmListener(DeleteClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DeleteClickListener deleteClickListener2 = deleteClickListener;
        // The cast assumes the fragment is hosted by WatchCameraActivity; any other host throws
        // ClassCastException here.
        WatchCameraActivity watchCameraActivity = (WatchCameraActivity) deleteClickListener2.summaryAdapter.fragment.getActivity();
        Long videoId = deleteClickListener2.media.id;
        // The position is read when the user confirms, not when the dialog opened. It is -1 if the
        // clip is no longer in the list.
        int indexOf = deleteClickListener2.summaryAdapter.videos.indexOf(deleteClickListener2.media);
        SummaryAdapter summaryAdapter = deleteClickListener2.summaryAdapter;
        List<Results> list = summaryAdapter.videos;
    	WatchCameraActivity.DeleteItemTask deleteTask = watchCameraActivity.new DeleteItemTask(
        		videoId, "v", indexOf, summaryAdapter, list);
        watchCameraActivity.addTask(deleteTask);
    	// THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
    	// the default serial queue.
    	deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        HashMap parameters = new HashMap<>();
        parameters.put("ageInHours", ApiConstants.hoursSince(deleteClickListener2.media.timestamp));
        InvidyoApplication.logEvent("SummaryViewDeleteSummaryVideoClick",
        		deleteClickListener2.summaryAdapter.fragment.getHostContext(), parameters);  }
}
