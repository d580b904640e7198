/*
 * Handles a long press on a face event by offering, in an AlertDialog built on the fragment's
 * WatchCameraActivity, to hide face events. Hide hands off to HideFaceOkListener, which keeps this
 * listener to reach its handler; Cancel goes to HideFaceCancelListener.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.api.LoadException;
import app.ui.LiveViewFragment.ClipGestureHandler;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class FaceEventLongClickListener
implements View.OnLongClickListener {
    public final ClipGestureHandler handler;

    public FaceEventLongClickListener(ClipGestureHandler clipGestureHandler) {
        this.handler = clipGestureHandler;
    }

    @Override
    public final boolean onLongClick(View view) {
        // playerFragment and fragment are the same LiveViewFragment: once as a PlayerFragment to
        // reach the activity, once as a Fragment for resources.
        PlayerFragment playerFragment = this.handler.liveViewFragment;
        Fragment fragment = this.handler.liveViewFragment;
        try {
            WatchCameraActivity watchCameraActivity = playerFragment.getWatchCameraActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(watchCameraActivity);
            builder.setTitle(fragment.getResources().getText(R.string.hide_face_events));
            builder.setPositiveButton(fragment.getResources().getText(R.string.hide), new HideFaceOkListener(this));
            builder.setNegativeButton(fragment.getResources().getText(R.string.cancel_s), new HideFaceCancelListener());
            builder.show();
        }
        catch (LoadException loadException) {
            // activity unavailable; no dialog is shown
        }
        // Returns true even when no dialog was shown, so the long press counts as handled.
        return true;
    }
}
