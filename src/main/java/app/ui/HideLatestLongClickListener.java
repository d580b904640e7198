/*
 * On a long press, shows a dialog asking to hide the latest activity. Hide goes to
 * HideLatestConfirmListener, which gets this listener so it can reach the fragment; cancel changes
 * nothing.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.api.LoadException;
import app.ui.LiveViewFragment.ClipGestureHandler;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class HideLatestLongClickListener implements View.OnLongClickListener {
    public final ClipGestureHandler handler;

    public HideLatestLongClickListener(ClipGestureHandler clipGestureHandler) {
        this.handler = clipGestureHandler;
    }

    @Override
    public final boolean onLongClick(View view) {
        LiveViewFragment fragment = this.handler.fragment;
        try {
            // If getting the activity throws LoadException, no dialog appears.
            WatchCameraActivity activity = fragment.getWatchCameraActivity();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(fragment.getResources().getText(R.string.hide_latest_activity));
            builder.setPositiveButton(fragment.getResources().getText(R.string.hide), new HideLatestConfirmListener(this));
            builder.setNegativeButton(fragment.getResources().getText(R.string.cancel_s), new HideLatestCancelListener());
            builder.show();
        } catch (LoadException e) {
            // ignored
        }

        // True is returned even when no dialog was shown, so the long press is always consumed and
        // no click follows.
        return true;
    }
}
