/*
 * Opens a confirm dialog for deleting the selected event of a LiveViewFragment, with a delete
 * button wired to DeleteEventConfirmListener and a cancel button.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import tr.com.obbetec.invidyo.R;

public final class DeleteEventClickListener implements View.OnClickListener {
    public final LiveViewFragment fragment;

    public DeleteEventClickListener(LiveViewFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // A currentIndex of -1 means no event is selected, so no dialog opens.
        if (fragment.currentIndex > -1) {
            AlertDialog.Builder pack = new AlertDialog.Builder(view.getContext());
            // The dialog is created from the builder first, and its title, message and buttons are
            // then set on the dialog itself before show().
            AlertDialog host = pack.create();
            host.setTitle(R.string.delete_video_title);
            host.setMessage(fragment.getBaseActivity().getResources().getString(R.string.delete_video_exp));
            // DeleteEventConfirmListener reads currentIndex when pressed, not when this dialog is
            // built.
            host.setButton(DialogInterface.BUTTON_POSITIVE, view.getResources().getString(R.string.delete_video), new DeleteEventConfirmListener(this));
            host.setButton(DialogInterface.BUTTON_NEGATIVE, view.getResources().getString(R.string.cancel_s), new CancelDeleteListener());
            host.show();
        }
    }
}
