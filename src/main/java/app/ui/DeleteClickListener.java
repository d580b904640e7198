/*
 * Opens a confirmation dialog for one video when its delete button is tapped. The title and texts
 * come from string resources. The positive button gets a DeleteConfirmListener built on this
 * listener, which reads the video and page listener back through these public fields. The negative
 * button gets CancelDeleteListener. A LoadException thrown before show() ends the click with no
 * dialog.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.api.LoadException;
import app.model.Video;
import tr.com.obbetec.invidyo.R;

/**
 * Show a confirmation dialog to delete the image recorded for the displayed smile.
 */
public final class DeleteClickListener implements View.OnClickListener {
    public final SmilePageListener pageListener;
    public final Video video;

    public DeleteClickListener(final SmilePageListener pageListener, final Video video) {
        this.pageListener = pageListener;
        this.video = video;
    }

    @Override
    public void onClick(View v) {
        try {
            final Context context = pageListener.fragment.getContext();
            final AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setTitle(R.string.delete_video_title);
            dialog.setMessage(pageListener.fragment.getInvidyoActivity().getResources()
                    .getString(R.string.delete_video_exp));
            // Both button labels come from the fragment's resources, while the message comes from
            // the activity's resources.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, pageListener.fragment.getResources()
                            .getString(R.string.delete_video),
                    new DeleteConfirmListener(this));
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, pageListener.fragment.getResources()
                            .getString(R.string.cancel_s),
                    new CancelDeleteListener());
            dialog.show();
        } catch (LoadException e) {

        }
    }
}
