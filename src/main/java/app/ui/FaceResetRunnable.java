/*
 * Back action of the tag panel. It returns to the grid while keeping the current selection,
 * restores the title and the next back action for the current view, and shows the toolbar's edit
 * button again. With a person selected, the next back press runs ClearFaceListRunnable; without
 * one, the camera toolbar and theme return.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import app.api.LoadException;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class FaceResetRunnable implements Runnable
{
    public final FaceFragment fragment;

    public FaceResetRunnable(FaceFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void run()
    {
        this.fragment.showFaceList(false, this.fragment.selectedEvent == null);
        TextView titleText = ((TextView)((BaseActivity)this.fragment.getActivity()).toolbar.findViewById(R.id.cam_title_text));
        titleText.setText((this.fragment.selectedEvent == null) ? ((WatchCameraActivity)this.fragment.getActivity()).currentResource.title : this.fragment.selectedEvent.title);

        if(this.fragment.selectedEvent != null)
        {
            this.fragment.showBackButton(new ClearFaceListRunnable(this), this.fragment.selectedEvent.title);
        }
        else
        {
            this.fragment.resetToolbar();
            this.fragment.applyThemeColors();
        }

        // With faces still selected, the video area is collapsed again because the kept selection
        // is still shown.
        if(this.fragment.faceAdapter.selectedFaces.size() > 0)
        {
            try
            {
                this.fragment.faceAdapter.collapseVideo();
            }
            catch (LoadException e) {}
        }

        ((BaseActivity)this.fragment.getActivity()).toolbar.findViewById(R.id.face_person_edit_button).setVisibility(View.VISIBLE);
    }
}
