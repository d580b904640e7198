package app.ui;

import android.content.DialogInterface;

/**
 * Positive button of the turn-off dialog; switches cry detection off.
 */
public final class CryOffConfirmListener implements DialogInterface.OnClickListener {
    public final CryDetectionListener this$1;

    public CryOffConfirmListener(CryDetectionListener listener) {
        this.this$1 = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.this$1.this$0.cryDetectionSwitch.setOn(false);
    }
}
