/*
 * Cancel handler for the hide-latest dialog; it leaves the hidden types unchanged.
 */
package app.ui;

import android.content.DialogInterface;

public final class HideLatestCancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {

    }
}
