/*
 * Shows an indefinite snackbar on the fragment's root view warning of a local connection problem.
 * The last warning time is kept on InvidyoApplication, so the warning appears at most once per day
 * across the app. The message is recolored and allowed up to 8 lines, and the dismiss action gets
 * its own color.
 */
package app.player;

import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

public final class ShowConnectionSnackbarTask implements Runnable
{
    private final VideoPlayer videoPlayer;
    public ShowConnectionSnackbarTask(VideoPlayer videoPlayer)
    {
        this.videoPlayer = videoPlayer;
    }
    @Override
    public final void run()
    {
        // Only warn again once the previous warning is old enough
        if (InvidyoApplication.lastConnectionWarningTime == null || InvidyoApplication.lastConnectionWarningTime < System.currentTimeMillis()-86400000L)
        {
            // 86400000 ms is 24 hours, so a warning at 10:00 blocks the next one until after 10:00
            // the following day. The time is stored before the snackbar is built, so a failure
            // below still counts as a warning.
            InvidyoApplication.lastConnectionWarningTime = System.currentTimeMillis();
            try
            {
                final Snackbar snackbar = Snackbar.make(videoPlayer.fragment.rootView, R.string.local_connection_problem_short, Snackbar.LENGTH_INDEFINITE);
                // Child 0 is cast to SnackbarContentLayout to reach the message and action views.
                // If it has another type, the cast throws and the catch drops the whole snackbar.
                final ViewGroup snackbarView = (ViewGroup) snackbar.getView();
                final int textColor = InvidyoApplication.instance.getResources().getColor(R.color.text_on_picture);
                ((SnackbarContentLayout)snackbarView.getChildAt(0)).getMessageView().setTextColor(textColor);
                ((SnackbarContentLayout)snackbarView.getChildAt(0)).getMessageView().setMaxLines(8);
                snackbar.setAction(R.string.dismiss, new DismissSnackbarListener());
                final int actionColor = InvidyoApplication.instance.getResources().getColor(R.color.watch_blue_line_color);
                final TextView snackbarActionTextView = ((SnackbarContentLayout)snackbarView.getChildAt(0)).getActionView();
                snackbarActionTextView.setTextColor(actionColor);
                snackbar.show();
            }
            catch (Exception ignored)
            {
            }
        }
    }
}
