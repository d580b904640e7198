/*
 * Positive-button handler of the cough-off dialog; it reaches the fragment through the owning
 * CoughDetectionListener and sets the cough-detection switch to off.
 */
package app.ui;

import android.content.DialogInterface;

public final class CoughOffConfirmListener implements DialogInterface.OnClickListener {
    public final CoughDetectionListener listener;

    public CoughOffConfirmListener(CoughDetectionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.listener.fragment.coughDetectionSwitch.setOn(false);
    }
}
