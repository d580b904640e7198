/*
 * Back action installed after a person update is sent. It drops the face selection and the
 * selected person, reloads the grid for all persons, and puts back the camera title, theme colors
 * and toolbar.
 */
package app.ui;

import android.widget.TextView;

import app.api.LoadException;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class RefreshAfterUpdateRunnable implements Runnable
{
    public final UpdatePersonClickListener updateListener;

    public RefreshAfterUpdateRunnable(UpdatePersonClickListener updateListener)
    {
        this.updateListener = updateListener;
    }

    @Override
    public final void run()
    {
        this.updateListener.editListener.fragment.faceAdapter.selectedFaces.clear();
        try{this.updateListener.editListener.fragment.faceAdapter.expandVideo();} catch (LoadException e) {}
        // Clearing selectedEvent has to come before loadEvents, which reads it. loadEvents does
        // nothing while another fetch is still running.
        this.updateListener.editListener.fragment.selectedEvent = null;
        this.updateListener.editListener.fragment.loadEvents();
        ((TextView)((BaseActivity)this.updateListener.editListener.fragment.getActivity()).toolbar.findViewById(R.id.cam_title_text)).setText(((WatchCameraActivity)this.updateListener.editListener.fragment.getActivity()).currentResource.title);
        this.updateListener.editListener.fragment.applyThemeColors();
        this.updateListener.editListener.fragment.resetToolbar();
    }
}
