/*
 * Dialog button handler that only closes its dialog, ignoring which button index was pressed.
 */
package tr.com.obbetec.invidyo.activity;

import android.content.DialogInterface;

public final class DeleteAccountCancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
