/*
 * Shows a confirmation dialog when a summary item's delete button is tapped, keeping the adapter
 * and clip it was built with. The positive button passes this listener to
 * DeleteVideoConfirmListener, which reads both fields to run the deletion. The negative button
 * uses a handler that does nothing.
 */
package adapter;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.model.Results;

import tr.com.obbetec.invidyo.R;

public final class DeleteClickListener implements View.OnClickListener {
    public final SummaryAdapter summaryAdapter;
    public final Results media;

    public DeleteClickListener(SummaryAdapter summaryAdapter, Results media) {
        this.summaryAdapter = summaryAdapter;
        this.media = media;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog create = new AlertDialog.Builder(view.getContext()).create();
        create.setTitle(R.string.delete_video_title);
        create.setMessage(summaryAdapter.fragment.getResources().getString(R.string.delete_video_exp));
        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. AlertDialog dismisses
        // itself after either button's handler runs.
        create.setButton(-1, view.getResources().getString(R.string.delete_video), new DeleteVideoConfirmListener(this));
        create.setButton(-2, view.getResources().getString(R.string.cancel_s), new DeleteCancelListener());
        create.show();
    }


}
