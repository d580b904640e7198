/*
 * Cancel handler for the hide-summary dialog; it does nothing, leaving hidden types unchanged.
 */
package app.ui;

import android.content.DialogInterface;

public final class HideSummaryCancelListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {

    }
}
