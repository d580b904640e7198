package app.ui;

import android.view.View;

/**
 * Dismisses the turn-off dialog on any click and does nothing else.
 */
public final class DismissClickListener2 implements View.OnClickListener
{
    public final CameraSettingsFragment.TurnOffDialog me;

    public DismissClickListener2(CameraSettingsFragment.TurnOffDialog me)
    {
        this.me = me;
    }

    @Override
    public final void onClick(View view)
    {
        me.dialog.dismiss();
    }

}
