/*
 * Dialog button listener that does nothing; the dialog simply dismisses itself.
 */
package tr.com.obbetec.invidyo.activity;

import android.content.DialogInterface;

public final class EmptyClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
