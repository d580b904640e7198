/*
 * Handles a long press on a cry event by offering, in an AlertDialog built on the fragment's
 * WatchCameraActivity, to hide cry events. Hide hands off to HideCryOkListener, which keeps this
 * listener to reach its handler; Cancel goes to HideCryCancelListener.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.api.LoadException;
import app.ui.LiveViewFragment.ClipGestureHandler;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class CryEventLongClickListener
implements View.OnLongClickListener {
    public final ClipGestureHandler handler;

    public CryEventLongClickListener(ClipGestureHandler clipGestureHandler) {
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
            builder.setTitle(fragment.getResources().getText(R.string.hide_cry_events));
            builder.setPositiveButton(fragment.getResources().getText(R.string.hide), new HideCryOkListener(this));
            builder.setNegativeButton(fragment.getResources().getText(R.string.cancel_s), new HideCryCancelListener());
            builder.show();
        }
        catch (LoadException loadException) {
            // activity unavailable; no dialog is shown
        }
        // Returns true even when no dialog was shown, so the long press counts as handled.
        return true;
    }
}
