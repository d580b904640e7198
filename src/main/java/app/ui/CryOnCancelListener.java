/*
 * Negative-button handler of the cry-on dialog; clicking it changes nothing and the dialog closes.
 */
package app.ui;

import android.content.DialogInterface;

public final class CryOnCancelListener implements DialogInterface.OnClickListener {
    public CryOnCancelListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
