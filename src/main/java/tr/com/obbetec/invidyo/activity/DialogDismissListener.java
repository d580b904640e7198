/*
 * Shared dialog button handler that closes the dialog and does nothing else, for any button.
 */
package tr.com.obbetec.invidyo.activity;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
