/*
 * Button handler that just dismisses its dialog; the pressed button index plays no part.
 */
package tr.com.obbetec.invidyo.activity;

import android.content.DialogInterface;

public final class DisabledDialogOkListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
