/*
 * Click listener that dismisses the turn-off dialog held by the given dialog object when the view
 * it is set on is clicked.
 */
package app.ui;

import android.view.View;

public final class TurnOffDialogDismissListener implements View.OnClickListener
{
    public final CameraSettingsFragment.TurnOffDialog me;

    public TurnOffDialogDismissListener(CameraSettingsFragment.TurnOffDialog me)
    {
        this.me = me;
    }

    @Override
    public final void onClick(View view)
    {
        me.dialog.dismiss();
    }

}
