/*
 * On click, shows an alert with the local connection problem message and one neutral close button,
 * which cancels the dialog through CancelDialogListener. The fragment must be attached, because
 * its context and resources supply the dialog and its strings.
 */
package app.player;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import tr.com.obbetec.invidyo.R;

public final class ShowConnectionDialogListener implements View.OnClickListener
{
    private final VideoPlayer videoPlayer;
    public ShowConnectionDialogListener(VideoPlayer videoPlayer)
    {
        this.videoPlayer = videoPlayer;
    }
    @Override
    public final void onClick(View view)
    {
        final AlertDialog alertDialog = new AlertDialog.Builder(videoPlayer.fragment.getContext()).create();
        alertDialog.setMessage(videoPlayer.fragment.getResources().getString(R.string.local_connection_problem));
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, videoPlayer.fragment.getResources().getString(R.string.close), new CancelDialogListener());
        alertDialog.show();
    }
}
