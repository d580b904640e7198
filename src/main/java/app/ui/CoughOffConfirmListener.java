package app.ui;

import android.content.DialogInterface;

/**
 * Positive button of the turn-off dialog; switches cough detection off.
 */
public final class CoughOffConfirmListener implements DialogInterface.OnClickListener {
    public final CoughDetectionListener this$1;

    public CoughOffConfirmListener(CoughDetectionListener listener) {
        this.this$1 = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.this$1.this$0.coughDetectionSwitch.setOn(false);
    }
}
