/*
 * Toggles the memory search panel from the toolbar button. Closing it leaves the list alone when
 * nothing was entered; when text or reactions were set, it rebinds the reactions, clears the text
 * and reloads the list unless a load is running. Opening it wires the text button, the focus
 * listener and the reactions, which get the fragment's searchRunnable and handler.
 */
package app.ui;

import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import app.api.LoadException;
import app.reactions.ReactionHelper;

import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class SearchToggleListener implements View.OnClickListener {
    public final MemoryFragment owner;

    public SearchToggleListener(MemoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        try {
            // The panel's current visibility decides the direction: visible means this click
            // closes it.
            int visibility = ((BaseActivity) owner.getHostActivity()).findViewById(R.id.memory_search_panel).getVisibility();
            Handler handler = owner.handler;
            SearchRunnable searchRunnable = owner.searchRunnable;
            if (visibility == View.VISIBLE) {
                ((BaseActivity) owner.getHostActivity()).findViewById(R.id.memory_search_panel).setVisibility(View.GONE);
                // Only non-blank text or at least one checked reaction makes closing rebind and
                // reload.
                if (((EditText) ((BaseActivity) owner.getHostActivity()).findViewById(R.id.memory_search_panel).findViewById(R.id.memory_search_text)).getText().toString().trim().equals("") == false || ReactionHelper.getCheckedReactions((RelativeLayout) ((BaseActivity) owner.getHostActivity()).findViewById(R.id.memory_search_panel).findViewById(R.id.memory_search_reactions)).isEmpty() == false) {
                    // Reactions are rebound with an empty string here, unlike the null used when
                    // the panel opens, and the text is cleared on the next line before the reload.
                    ReactionHelper.bindReactions((RelativeLayout) ((BaseActivity) owner.getHostActivity()).findViewById(R.id.memory_search_panel).findViewById(R.id.memory_search_reactions), "", true, searchRunnable, handler);
                    ((EditText) ((BaseActivity) owner.getHostActivity()).findViewById(R.id.memory_search_panel).findViewById(R.id.memory_search_text)).setText("");
                    // Same guard as the other starters: while a load runs this request is dropped
                    // and only the spinner is stopped.
                    if (owner.loadTask == null || owner.loadTask.getStatus().equals(AsyncTask.Status.FINISHED)) {

                        owner.loadTask = owner.new MemoryLoadTask(true, null, owner.scrollListener, owner.swipeRefresh);
                        ((WatchCameraActivity) owner.getActivity()).addTask(owner.loadTask);
                        owner.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        owner.swipeRefresh.setRefreshing(false);
                    }
                    ((BaseActivity) owner.getHostActivity()).findViewById(R.id.memory_search_panel).findViewById(R.id.memory_search_text).clearFocus();
                }
            } else {
                ((BaseActivity) owner.getHostActivity()).findViewById(R.id.memory_search_panel).setVisibility(View.VISIBLE);
                ((BaseActivity) owner.getHostActivity()).findViewById(R.id.memory_search_panel).findViewById(R.id.memory_search_text_button).setOnClickListener(new SearchButtonClickListener(this));
                ((BaseActivity) owner.getHostActivity()).findViewById(R.id.memory_search_panel).findViewById(R.id.memory_search_text).setOnFocusChangeListener(new SearchFocusListener(this));
                // Reactions are bound with null here and receive the fragment's searchRunnable and
                // handler, the same pair used when the panel closes.
                ReactionHelper.bindReactions((RelativeLayout) ((BaseActivity) owner.getHostActivity()).findViewById(R.id.memory_search_panel).findViewById(R.id.memory_search_reactions), null, true, searchRunnable, handler);
            }
        } catch (LoadException ex) { }
    }
}
