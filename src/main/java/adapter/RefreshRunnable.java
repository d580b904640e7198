/*
 * Runs the delayed refresh for one pending memory. If the fragment has no update task, or its last
 * one finished, it creates a MemoryUpdateTask for the memory, registers it with the activity and
 * runs it on the thread pool. Otherwise it only stops the swipe-refresh spinner, so at most one
 * update task runs at a time.
 */
package adapter;

import android.os.AsyncTask;

import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

import app.ui.MemoryFragment;

public final class RefreshRunnable implements Runnable {
    public final HideButtonClickListener owner;

    public RefreshRunnable(HideButtonClickListener hideButtonClickListener) {
        this.owner = hideButtonClickListener;
    }

    public final void run() {
        MemoryFragment memoryFragment = this.owner.adapter.fragment;
        if (memoryFragment.updateTask == null || memoryFragment.updateTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            // The new task is stored on the fragment before it starts, so a refresh that fires in
            // the meantime finds it still running.
            memoryFragment.updateTask = memoryFragment.new MemoryUpdateTask(this.owner.memory);
            ((WatchCameraActivity) memoryFragment.getActivity()).addTask(memoryFragment.updateTask);
            memoryFragment.updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            return;
        }
        memoryFragment.swipeRefresh.setRefreshing(false);
    }
}
