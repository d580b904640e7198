package app.ui;

import android.content.DialogInterface;

/**
 * Positive button of the turn-on dialog; switches face detection on.
 */
public final class FaceOnConfirmListener implements DialogInterface.OnClickListener {
    public final FaceDetectionListener this$1;

    public FaceOnConfirmListener(FaceDetectionListener listener) {
        this.this$1 = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.this$1.this$0.faceDetectionSwitch.setOn(true);
    }
}
