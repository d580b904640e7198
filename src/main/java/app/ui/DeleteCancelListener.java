/*
 * No-op dialog button handler, so the cancel choice starts no action.
 */
package app.ui;

import android.content.DialogInterface;

public final class DeleteCancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
