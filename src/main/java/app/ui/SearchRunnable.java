/*
 * Runs a search for the memory fragment: unless a load is still running, it logs the search event
 * and starts a clearing load from the first page, which reads the current text and reactions;
 * otherwise it only stops the refresh spinner. Either way it clears focus from the search text,
 * which lets SearchFocusListener hide the keyboard.
 */
package app.ui;

import android.os.AsyncTask;

import app.api.LoadException;

import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class SearchRunnable implements Runnable {
    public final MemoryFragment owner;

    public SearchRunnable(MemoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.loadTask == null || owner.loadTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            // The event is logged only when a load actually starts.
            try { owner.getWatchCameraActivity().trackEvent("MemoryViewSearchClick", null); } catch (LoadException ex) {}
            owner.loadTask = owner.new MemoryLoadTask(true, null, owner.scrollListener, owner.swipeRefresh);
            ((WatchCameraActivity) owner.getActivity()).addTask(owner.loadTask);
            owner.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            owner.swipeRefresh.setRefreshing(false);
        }
        try {
            ((BaseActivity) owner.getHostActivity()).findViewById(R.id.memory_search_panel).findViewById(R.id.memory_search_text).clearFocus();
        } catch (LoadException ex) {

        }
    }
}
