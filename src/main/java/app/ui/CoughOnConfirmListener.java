/*
 * Positive-button handler of the cough-on dialog; it reaches the fragment through the owning
 * CoughDetectionListener and sets the cough-detection switch to on.
 */
package app.ui;

import android.content.DialogInterface;

public final class CoughOnConfirmListener implements DialogInterface.OnClickListener {
    public final CoughDetectionListener listener;

    public CoughOnConfirmListener(CoughDetectionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.listener.fragment.coughDetectionSwitch.setOn(true);
    }
}
