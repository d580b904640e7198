/*
 * Positive-button handler of the cry-off dialog; it reaches the fragment through the owning
 * CryDetectionListener and sets the cry-detection switch to off.
 */
package app.ui;

import android.content.DialogInterface;

public final class CryOffConfirmListener implements DialogInterface.OnClickListener {
    public final CryDetectionListener listener;

    public CryOffConfirmListener(CryDetectionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.listener.fragment.cryDetectionSwitch.setOn(false);
    }
}
