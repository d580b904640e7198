/*
 * Opens the shared edit panel for one memory. It shows the panel over a darkened, clickable
 * overlay and pre-fills the notes field from title3. It also fills the reactions editor from note
 * and wires the panel's close and save buttons to new CloseEditListener and SaveEditListener
 * instances. Those instances read this object's adapter and memory fields, so each click rebinds
 * the panel to the memory that was tapped.
 */
package adapter;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;

import app.model.Episode;
import app.reactions.ReactionHelper;

import tr.com.obbetec.invidyo.R;

import app.ui.BaseFragment;

public final class EditClickListener implements View.OnClickListener {
    public final Episode memory;
    public final MemoryAdapter adapter;

    public EditClickListener(MemoryAdapter memoryAdapter, Episode episode) {
        this.adapter = memoryAdapter;
        this.memory = episode;
    }

    public final void onClick(View view) {
        BaseFragment baseFragment = this.adapter.fragment;
        baseFragment.rootView.findViewById(R.id.memory_item_edit_panel).setVisibility(View.VISIBLE);
        // The overlay is made opaque and clickable, so taps do not reach the list behind the panel
        // while it is open.
        baseFragment.rootView.findViewById(R.id.darken_overlay).setAlpha(1.0f);
        baseFragment.rootView.findViewById(R.id.darken_overlay).setClickable(true);
        baseFragment.rootView.findViewById(R.id.darken_overlay).setVisibility(View.VISIBLE);
        ((AppCompatEditText) baseFragment.rootView.findViewById(R.id.memory_item_edit_panel).findViewById(R.id.clip_edit_notes)).setText(this.memory.title3);
        // The true flag sets the reactions layout in edit mode; the row itself binds the same
        // reactions with false.
        ReactionHelper.bindReactions((RelativeLayout) baseFragment.rootView.findViewById(R.id.memory_item_edit_panel).findViewById(R.id.reactions_edit_layout), this.memory.note, true, null, null);
        // New listeners replace the ones set by an earlier click, so saving or closing always acts
        // on the memory tapped most recently.
        baseFragment.rootView.findViewById(R.id.clip_edit_close_button).setOnClickListener(new CloseEditListener(this));
        baseFragment.rootView.findViewById(R.id.clip_save_button).setOnClickListener(new SaveEditListener(this));
    }
}
