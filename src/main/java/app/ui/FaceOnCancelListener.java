/*
 * Negative-button handler of the face-on dialog; clicking it changes nothing and the dialog
 * closes.
 */
package app.ui;

import android.content.DialogInterface;

public final class FaceOnCancelListener implements DialogInterface.OnClickListener {
    public FaceOnCancelListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
