/*
 * Empty dialog click handler: pressing the button it is attached to runs no code.
 */
package adapter;

import android.content.DialogInterface;

public final class CancelDeleteListener implements DialogInterface.OnClickListener {
    public CancelDeleteListener() {
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
