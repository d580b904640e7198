package app.ui;

import android.content.DialogInterface;

/**
 * Positive button of the turn-on dialog; switches cry detection on.
 */
public final class CryOnConfirmListener implements DialogInterface.OnClickListener {
    public final CryDetectionListener this$1;

    public CryOnConfirmListener(CryDetectionListener listener) {
        this.this$1 = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.this$1.this$0.cryDetectionSwitch.setOn(true);
    }
}
