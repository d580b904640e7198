/*
 * Positive-button handler of the face-off dialog; it reaches the fragment through the owning
 * FaceDetectionListener and sets the face-detection switch to off.
 */
package app.ui;

import android.content.DialogInterface;

public final class FaceOffConfirmListener implements DialogInterface.OnClickListener {
    public final FaceDetectionListener listener;

    public FaceOffConfirmListener(FaceDetectionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.listener.fragment.faceDetectionSwitch.setOn(false);
    }
}
