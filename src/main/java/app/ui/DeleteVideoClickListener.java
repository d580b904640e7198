/*
 * Click listener that asks for confirmation before deleting a combined sleep session's video. It
 * builds an alert with a delete button and a cancel button; the confirm handler gets this
 * listener, so it can reach combinedSession, layout and outer.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.model.CombinedSession;

import tr.com.obbetec.invidyo.R;

public final class DeleteVideoClickListener implements View.OnClickListener {
    public final ConstraintLayout layout;
    public final CombinedSession combinedSession;
    public final SleepAnalysisFragment outer;

    public DeleteVideoClickListener(SleepAnalysisFragment outer, ConstraintLayout layout, CombinedSession combinedSession) {
        this.outer = outer;
        this.layout = layout;
        this.combinedSession = combinedSession;
    }

    @Override
    public final void onClick(View sender) {
        try {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(layout.getContext());
            // The title, message and buttons are set on the created dialog rather than on the
            // builder, so they must all be set before show().
            AlertDialog alert = alertBuilder.create();
            String deleteVideoText = layout.getResources().getString(R.string.delete_video);
            alert.setTitle(R.string.delete_video_title);
            alert.setMessage(outer.getInvidyoActivity().getResources().getString(R.string.delete_sleep_exp));
            alert.setButton(AlertDialog.BUTTON_POSITIVE, deleteVideoText, new DeleteSleepConfirmListener(this));
            alert.setButton(AlertDialog.BUTTON_NEGATIVE, layout.getResources().getString(R.string.cancel_s), new DeleteCancelListener());
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
