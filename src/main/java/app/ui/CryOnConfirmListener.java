/*
 * Positive-button handler of the cry-on dialog; it reaches the fragment through the owning
 * CryDetectionListener and sets the cry-detection switch to on.
 */
package app.ui;

import android.content.DialogInterface;

public final class CryOnConfirmListener implements DialogInterface.OnClickListener {
    public final CryDetectionListener listener;

    public CryOnConfirmListener(CryDetectionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.listener.fragment.cryDetectionSwitch.setOn(true);
    }
}
