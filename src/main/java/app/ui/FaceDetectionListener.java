/*
 * Reacts to the face-detection switch by showing a two-button dialog whose message and confirm
 * text match the new state, then saves the notification settings. The confirm handler sets the
 * fragment's face switch to the chosen state through this listener, and the cancel handler does
 * nothing. show() does not block, so the save runs at once and does not wait for the user's
 * choice.
 */
package app.ui;

import androidx.appcompat.app.AlertDialog;

import com.sevenheaven.iosswitch.ShSwitchView;

import app.api.LoadException;
import tr.com.obbetec.invidyo.R;

public final class FaceDetectionListener implements ShSwitchView.OnSwitchStateChangeListener {
    public final CameraSettingsFragment fragment;

    public FaceDetectionListener(CameraSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSwitchStateChange(boolean enabled) {
        try {
            if (!enabled) {
                AlertDialog dialog = new AlertDialog.Builder(this.fragment.getContext()).create();
                dialog.setMessage(this.fragment.getInvidyoActivity().getResources().getString(R.string.also_turn_off_face_detection));
                // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE; the confirm
                // handler gets this listener so it can reach the fragment's switch.
                dialog.setButton(-1, this.fragment.getResources().getString(R.string.turn_off_detection), new FaceOffConfirmListener(this));
                dialog.setButton(-2, this.fragment.getResources().getString(R.string.dont_turn_off_detection), new FaceOffCancelListener());
                dialog.show();
            } else {
                AlertDialog dialog = new AlertDialog.Builder(this.fragment.getContext()).create();
                dialog.setMessage(this.fragment.getInvidyoActivity().getResources().getString(R.string.also_turn_on_face_detection));
                dialog.setButton(-1, this.fragment.getResources().getString(R.string.turn_on_detection), new FaceOnConfirmListener(this));
                dialog.setButton(-2, this.fragment.getResources().getString(R.string.dont_turn_on_detection), new FaceOnCancelListener());
                dialog.show();
            }
        } catch (LoadException e) {
        }
        // Outside the try, so it runs even when building the dialog threw LoadException.
        CameraSettingsFragment.saveNotificationSettings(this.fragment);
    }
}
