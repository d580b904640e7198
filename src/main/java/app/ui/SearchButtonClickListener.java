/*
 * Handles the search panel's text button: it starts a clearing load from the first page unless the
 * fragment's loadTask is still running, in which case it only stops the refresh spinner. It then
 * clears focus from the search text, which lets SearchFocusListener hide the keyboard.
 */
package app.ui;

import android.os.AsyncTask;
import android.view.View;

import app.api.LoadException;

import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class SearchButtonClickListener implements View.OnClickListener {
    public final SearchToggleListener toggle;

    public SearchButtonClickListener(SearchToggleListener toggle) {
        this.toggle = toggle;
    }

    @Override
    public void onClick(View v) {
        if (toggle.owner.loadTask == null || toggle.owner.loadTask.getStatus().equals(AsyncTask.Status.FINISHED)) {

            // The new load reads the search text and reactions itself, so nothing about the query
            // is passed here.
            toggle.owner.loadTask = toggle.owner.new MemoryLoadTask(true, null, toggle.owner.scrollListener, toggle.owner.swipeRefresh);
            ((WatchCameraActivity) toggle.owner.getActivity()).addTask(toggle.owner.loadTask);
            toggle.owner.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            toggle.owner.swipeRefresh.setRefreshing(false);
        }
        try {
            ((BaseActivity) toggle.owner.getHostActivity()).findViewById(R.id.memory_search_panel).findViewById(R.id.memory_search_text).clearFocus();
        } catch (LoadException ex) {

        }
    }
}
