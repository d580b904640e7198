/*
 * Cancels the dialog it is attached to, such as the share dialog's cancel button.
 */
package tr.com.obbetec.invidyo.activity;

import android.content.DialogInterface;

public final class ShareDialogCancelListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
