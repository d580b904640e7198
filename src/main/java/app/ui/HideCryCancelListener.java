/*
 * Negative button of the hide-cry dialog; does nothing, and the dialog dismisses itself.
 */
package app.ui;

import android.content.DialogInterface;

public final class HideCryCancelListener
implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
    }
}
