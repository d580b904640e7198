/*
 * Handles the dialog's cancel button by doing nothing; the dialog dismisses itself.
 */
package app.setup;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
