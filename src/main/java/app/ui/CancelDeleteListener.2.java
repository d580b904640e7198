package app.ui;

import android.content.DialogInterface;

/**
 * Cancel does nothing beyond the dialog's own dismissal.
 */
public final class CancelDeleteListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {

    }
}
