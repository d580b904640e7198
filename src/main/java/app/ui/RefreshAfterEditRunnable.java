/*
 * Back action after the edit panel was closed. It leaves the person's view by clearing the
 * selection and selectedEvent, reloads the grid for all persons, and restores the camera title,
 * theme and toolbar.
 */
package app.ui;

import android.widget.TextView;

import app.api.LoadException;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class RefreshAfterEditRunnable implements Runnable
{
    public final ShowEditPanelRunnable panelRunnable;

    public RefreshAfterEditRunnable(ShowEditPanelRunnable panelRunnable)
    {
        this.panelRunnable = panelRunnable;
    }

    @Override
    public final void run()
    {
        this.panelRunnable.editListener.fragment.faceAdapter.selectedFaces.clear();
        try{this.panelRunnable.editListener.fragment.faceAdapter.expandVideo();} catch (LoadException e) {}
        // selectedEvent is cleared before loadEvents because the fetch reads it to decide which
        // faces to load. If a fetch is already running, no reload starts.
        this.panelRunnable.editListener.fragment.selectedEvent = null;
        this.panelRunnable.editListener.fragment.loadEvents();
        ((TextView)((BaseActivity)this.panelRunnable.editListener.fragment.getActivity()).toolbar.findViewById(R.id.cam_title_text)).setText(((WatchCameraActivity)this.panelRunnable.editListener.fragment.getActivity()).currentResource.title);
        this.panelRunnable.editListener.fragment.applyThemeColors();
        this.panelRunnable.editListener.fragment.resetToolbar();
    }
}
