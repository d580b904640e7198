/*
 * Dialog button handler with an empty body, so a click only dismisses the dialog.
 */
package setup;

import android.content.DialogInterface;

public final class CancelClickListener implements android.content.DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }
}
