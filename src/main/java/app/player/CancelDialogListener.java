/*
 * Cancels whichever dialog it is attached to, whatever button was pressed.
 */
package app.player;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(final DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
