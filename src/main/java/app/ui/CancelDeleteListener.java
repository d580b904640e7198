package app.ui;

import android.content.DialogInterface;

/**
 * Does nothing when the deletion is cancelled.
 */
public final class CancelDeleteListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
