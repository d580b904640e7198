/*
 * Back action used while one person's faces are listed. It drops the selected person, reloads the
 * face grid for all persons, and restores the camera-level toolbar, title, selection and video
 * area.
 */
package app.ui;

import android.widget.TextView;

import app.api.LoadException;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class ClearFaceListRunnable implements Runnable
{
    public final FaceResetRunnable resetRunnable;

    public ClearFaceListRunnable(FaceResetRunnable resetRunnable)
    {
        this.resetRunnable = resetRunnable;
    }

    @Override
    public final void run()
    {
        // selectedEvent must be cleared before loadEvents, because the fetch task reads it to
        // choose between all persons and a single person's faces.
        this.resetRunnable.fragment.selectedEvent = null;
        this.resetRunnable.fragment.loadEvents();
        this.resetRunnable.fragment.applyThemeColors();
        this.resetRunnable.fragment.resetToolbar();
        this.resetRunnable.fragment.faceAdapter.selectedFaces.clear();
        this.resetRunnable.fragment.faceAdapter.resetAllFaceViews();
        // An expandVideo failure is ignored, so the title below is still reset.
        try {this.resetRunnable.fragment.faceAdapter.expandVideo();} catch (LoadException e) {}
        ((TextView)((BaseActivity)this.resetRunnable.fragment.getActivity()).toolbar.findViewById(R.id.cam_title_text)).setText(((WatchCameraActivity)this.resetRunnable.fragment.getActivity()).currentResource.title);
    }
}
