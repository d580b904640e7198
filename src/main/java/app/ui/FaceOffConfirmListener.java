package app.ui;

import android.content.DialogInterface;

/**
 * Positive button of the turn-off dialog; switches face detection off.
 */
public final class FaceOffConfirmListener implements DialogInterface.OnClickListener {
    public final FaceDetectionListener this$1;

    public FaceOffConfirmListener(FaceDetectionListener listener) {
        this.this$1 = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.this$1.this$0.faceDetectionSwitch.setOn(false);
    }
}
