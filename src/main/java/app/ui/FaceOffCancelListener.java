/*
 * Negative-button handler of the face-off dialog; clicking it changes nothing and the dialog
 * closes.
 */
package app.ui;

import android.content.DialogInterface;

public final class FaceOffCancelListener implements DialogInterface.OnClickListener {
    public FaceOffCancelListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
