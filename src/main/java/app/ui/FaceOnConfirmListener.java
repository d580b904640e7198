/*
 * Positive-button handler of the face-on dialog; it reaches the fragment through the owning
 * FaceDetectionListener and sets the face-detection switch to on.
 */
package app.ui;

import android.content.DialogInterface;

public final class FaceOnConfirmListener implements DialogInterface.OnClickListener {
    public final FaceDetectionListener listener;

    public FaceOnConfirmListener(FaceDetectionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.listener.fragment.faceDetectionSwitch.setOn(true);
    }
}
