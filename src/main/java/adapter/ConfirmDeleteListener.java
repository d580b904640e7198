/*
 * Deletes a memory when the user confirms the delete dialog. It reads the adapter and Episode that
 * DeleteMemoryClickListener captured and starts a ReactionHelper.DeleteMemoryTask on the thread
 * pool. It then logs an analytics event that carries the memory's age in hours.
 */
package adapter;

import android.content.DialogInterface;
import android.os.AsyncTask;

import java.util.HashMap;

import app.model.Episode;
import app.api.ApiConstants;
import app.reactions.ReactionHelper;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    public final DeleteMemoryClickListener owner;

    public ConfirmDeleteListener(DeleteMemoryClickListener deleteClickListener) {
        this.owner = deleteClickListener;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        MemoryAdapter memoryAdapter = this.owner.adapter;
        Episode episode = this.owner.memory;
        ReactionHelper.DeleteMemoryTask deleteMemoryTask = new ReactionHelper.DeleteMemoryTask((WatchCameraActivity) memoryAdapter.fragment.getActivity(), memoryAdapter.fragment, episode);
        ((WatchCameraActivity) memoryAdapter.fragment.getActivity()).addTask(deleteMemoryTask);
        deleteMemoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        HashMap hashMap = new HashMap();
        // ageInHours is computed from the memory's playCount timestamp.
        hashMap.put("ageInHours", ApiConstants.hoursSince(episode.playCount));
        InvidyoApplication.logEvent("MemoryViewDeleteMemoryClick", memoryAdapter.fragment.getHostContext(), hashMap);
    }
}
