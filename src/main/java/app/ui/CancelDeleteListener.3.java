package app.ui;

import android.content.DialogInterface;

/**
 * Negative button of the delete dialog. No action is needed because AlertDialog dismisses itself
 * after any button click.
 */
public final class CancelDeleteListener implements DialogInterface.OnClickListener {
    public CancelDeleteListener() {

    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
    }
}
