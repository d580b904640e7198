package app.ui;

import android.content.DialogInterface;

/**
 * Positive button of the turn-on dialog; switches cough detection on.
 */
public final class CoughOnConfirmListener implements DialogInterface.OnClickListener {
    public final CoughDetectionListener this$1;

    public CoughOnConfirmListener(CoughDetectionListener listener) {
        this.this$1 = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.this$1.this$0.coughDetectionSwitch.setOn(true);
    }
}
