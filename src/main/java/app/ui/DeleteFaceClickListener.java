/*
 * Opens a confirmation dialog before the selected faces are forgotten; confirming hands off to
 * ConfirmDeleteListener.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.api.LoadException;
import tr.com.obbetec.invidyo.R;

public final class DeleteFaceClickListener implements View.OnClickListener {
    public final FaceFragment fragment;

    public DeleteFaceClickListener(FaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        AlertDialog dialog = new AlertDialog.Builder(view.getContext()).create();
        dialog.setTitle(R.string.delete_video_title);
        try
        {
            // If the host activity cannot be reached, the LoadException is ignored and the dialog
            // appears without a message.
            dialog.setMessage(this.fragment.getInvidyoActivity().getResources().getString(R.string.delete_face_exp));
        }
        catch (LoadException loadEx) {}

        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
        dialog.setButton(-1, view.getResources().getString(R.string.delete_video), new ConfirmDeleteListener(this));
        dialog.setButton(-2, view.getResources().getString(R.string.cancel_s), new CancelDeleteListener());
        dialog.show();
    }
}
