/*
 * Handles a search panel click. It rebinds the panel's reactions view with an empty string and
 * true, hides the panel, and then starts a fresh memory load if none is running. The new task is
 * registered with the activity and run on AsyncTask's shared thread pool.
 */
package app.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import app.api.LoadException;
import app.reactions.ReactionHelper;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class MemorySearchClickListener implements View.OnClickListener {
    public final MemoryFragment.MemoryLoadTask fragment;

    public MemorySearchClickListener(MemoryFragment.MemoryLoadTask fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        try {
            // A LoadException from getHostActivity skips the panel reset, but the reload check
            // below still runs.
            ReactionHelper.bindReactions((RelativeLayout) ((BaseActivity) this.fragment.fragment.getHostActivity()).findViewById(R.id.memory_search_panel).findViewById(R.id.memory_search_reactions), "", true, this.fragment.fragment.searchRunnable, this.fragment.fragment.handler);
            ((BaseActivity) this.fragment.fragment.getHostActivity()).findViewById(R.id.memory_search_panel).setVisibility(View.GONE);
        } catch (LoadException ex) {
        }
        // A new task starts only when there is none or the last one has finished. The search text
        // is cleared before the task is created.
        if (this.fragment.fragment.loadTask == null || this.fragment.fragment.loadTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            ((EditText) this.fragment.fragment.rootView.findViewById(R.id.memory_search_text)).setText(null);
            this.fragment.fragment.loadTask = this.fragment.fragment.new MemoryLoadTask(true, null, this.fragment.fragment.scrollListener, this.fragment.fragment.swipeRefresh);
            ((WatchCameraActivity) this.fragment.fragment.getActivity()).addTask(this.fragment.fragment.loadTask);
            this.fragment.fragment.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            return;
        }
        // While a load is still running, no task is created and only the refresh spinner is
        // stopped.
        this.fragment.fragment.swipeRefresh.setRefreshing(false);
    }
}
