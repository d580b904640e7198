/*
 * On a long press, opens a dialog asking to hide summary events. Its Hide button is handled by
 * HideSummaryConfirmListener and its cancel button does nothing.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.api.LoadException;
import app.ui.LiveViewFragment.ClipGestureHandler;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class HideSummaryLongClickListener implements View.OnLongClickListener {
    public final ClipGestureHandler handler;

    public HideSummaryLongClickListener(ClipGestureHandler clipGestureHandler) {
        this.handler = clipGestureHandler;
    }

    @Override
    public final boolean onLongClick(View view) {
        LiveViewFragment fragment = this.handler.fragment;
        try {
            // If the activity lookup throws LoadException, no dialog is shown.
            WatchCameraActivity activity = fragment.getWatchCameraActivity();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(fragment.getResources().getText(R.string.hide_summary_events));
            // Dialog texts come from the fragment's resources, and the confirm listener keeps this
            // instance.
            builder.setPositiveButton(fragment.getResources().getText(R.string.hide), new HideSummaryConfirmListener(this));
            builder.setNegativeButton(fragment.getResources().getText(R.string.cancel_s), new HideSummaryCancelListener());
            builder.show();
        } catch (LoadException e) {
            // ignored
        }

        // Returns true on every path, which consumes the long press.
        return true;
    }
}
