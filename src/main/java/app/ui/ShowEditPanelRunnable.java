/*
 * Back action of the edit panel. It hides the panel, shows the toolbar's edit button again, and
 * installs RefreshAfterEditRunnable under the person's title as the next back action.
 * selectedEvent must be set.
 */
package app.ui;

import android.view.View;

import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;

public final class ShowEditPanelRunnable implements Runnable
{
    public final EditPersonClickListener editListener;

    public ShowEditPanelRunnable(EditPersonClickListener editListener)
    {
        this.editListener = editListener;
    }

    @Override
    public final void run()
    {
        this.editListener.fragment.faceTagLayout.setVisibility(View.GONE);
        this.editListener.fragment.editPersonDetailsLayout.setVisibility(View.GONE);
        ((BaseActivity)this.editListener.fragment.getActivity()).toolbar.findViewById(R.id.face_person_edit_button).setVisibility(View.VISIBLE);
        String title = this.editListener.fragment.selectedEvent.title;
        this.editListener.fragment.showBackButton(new RefreshAfterEditRunnable(this), title);
    }
}
