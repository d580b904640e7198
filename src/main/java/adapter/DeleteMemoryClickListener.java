/*
 * Confirms before deleting one memory from a MemoryAdapter list. A click opens a dialog whose
 * delete button hands this listener, with its adapter and episode, to ConfirmDeleteListener.
 */
package adapter;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.model.Episode;

import tr.com.obbetec.invidyo.R;

public final class DeleteMemoryClickListener implements View.OnClickListener {
    /**
     * ConfirmDeleteListener receives this whole listener, so these public fields are how it
     * reaches the adapter and the episode.
     */
    public final MemoryAdapter adapter;
    public final Episode memory;

    public DeleteMemoryClickListener(MemoryAdapter memoryAdapter, Episode episode) {
        this.adapter = memoryAdapter;
        this.memory = episode;
    }

    /**
     * Asks for confirmation first. The positive button (-1) deletes through ConfirmDeleteListener,
     * and the negative button (-2) closes the dialog without doing anything else.
     */
    public final void onClick(View view) {
        AlertDialog dialog = new AlertDialog.Builder(view.getContext()).create();
        dialog.setTitle(R.string.delete_video_title);
        // The title is set by resource id, while the message and both button labels are resolved
        // to strings first.
        dialog.setMessage(this.adapter.fragment.getResources().getString(R.string.delete_video_exp));
        dialog.setButton(-1, view.getResources().getString(R.string.delete_video), new ConfirmDeleteListener(this));
        dialog.setButton(-2, view.getResources().getString(R.string.cancel_s), new CancelDeleteListener());
        dialog.show();
    }
}
