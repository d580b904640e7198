/*
 * Saves the memory edit panel. It writes the notes text into the shared Episode's title3 and the
 * checked reactions, joined into one string, into note. It logs an analytics event and starts a
 * ReactionHelper.UpdateMemoryTask with the edited Episode. It then closes the panel and overlay
 * the same way CloseEditListener does, rebinds the edited row and hides the keyboard.
 */
package adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.HashMap;

import app.api.ApiConstants;
import app.api.LoadException;
import app.reactions.ReactionHelper;

import util.StringUtils;

import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class SaveEditListener implements View.OnClickListener {
    public final EditClickListener owner;

    public SaveEditListener(EditClickListener editClickListener) {
        this.owner = editClickListener;
    }

    public final void onClick(View view) {
        // The Episode is changed in place before the task is built, so the task and the list row
        // both see the new values.
        this.owner.memory.title3 = ((AppCompatEditText) this.owner.adapter.fragment.rootView.findViewById(R.id.memory_item_edit_panel).findViewById(R.id.clip_edit_notes)).getText().toString();
        this.owner.memory.note = StringUtils.join(ReactionHelper.getCheckedReactions((RelativeLayout) this.owner.adapter.fragment.rootView.findViewById(R.id.memory_item_edit_panel).findViewById(R.id.reactions_edit_layout)));
        try {
            HashMap hashMap = new HashMap();
            hashMap.put("ageInHours", ApiConstants.hoursSince(this.owner.memory.playCount));
            // A LoadException here only skips the analytics event; the update still runs.
            this.owner.adapter.fragment.getInvidyoActivity().trackEvent("MemoryViewUpdateMemoryClick", hashMap);
        } catch (LoadException e) {
        }
        ReactionHelper.UpdateMemoryTask updateMemoryTask = new ReactionHelper.UpdateMemoryTask((WatchCameraActivity) this.owner.adapter.fragment.getActivity(), this.owner.memory);
        ((WatchCameraActivity) this.owner.adapter.fragment.getActivity()).addTask(updateMemoryTask);
        // Registered with the activity before execution, like the other tasks in this package.
        updateMemoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        this.owner.adapter.fragment.rootView.findViewById(R.id.memory_item_edit_panel).setVisibility(View.GONE);
        this.owner.adapter.fragment.rootView.findViewById(R.id.darken_overlay).setClickable(false);
        this.owner.adapter.fragment.rootView.findViewById(R.id.darken_overlay).setAlpha(0.0f);
        this.owner.adapter.fragment.rootView.findViewById(R.id.darken_overlay).setVisibility(View.GONE);
        try {
            MemoryAdapter memoryAdapter = this.owner.adapter;
            // The row position is the memory's index in the activity's itemsCache, so that list
            // has to be in the same order as this adapter's list for the right row to be rebound.
            memoryAdapter.fragment.adapter.notifyItemChanged(this.owner.adapter.fragment.getWatchCameraActivity().itemsCache.indexOf(this.owner.memory));
        } catch (LoadException e2) {
        }
        ((InputMethodManager) this.owner.adapter.fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.owner.adapter.fragment.rootView.getWindowToken(), 0);
    }
}
