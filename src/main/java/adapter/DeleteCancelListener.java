/*
 * Empty dialog-button handler: clicking it does nothing beyond the AlertDialog's own dismissal.
 */
package adapter;

import android.content.DialogInterface;

public final class DeleteCancelListener implements DialogInterface.OnClickListener {
    public DeleteCancelListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
