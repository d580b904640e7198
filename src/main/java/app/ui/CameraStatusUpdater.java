package app.ui;

import android.view.View;

import app.api.LoadException;
import tr.com.obbetec.invidyo.R;

/**
 * Switches the LiveViewFragment into its offline or turned-off state. It touches views, so it must
 * run on the UI thread. Any exception leaves the views as they were at that point.
 */
public final class CameraStatusUpdater implements Runnable {
    public final LiveViewFragment host;

    public CameraStatusUpdater(LiveViewFragment host) {
        this.host = host;
    }

    /**
     * Show that this camera is either offline or disabled
     */
    @Override
    public final void run() {
        try {
            this.host.stopLiveView();
            // Live view is stopped before the current camera's snapshot is loaded into
            // snapshotView.
            this.host.getWatchCameraActivity().sessionHelper.loadImage("https://media.example/vms/" + this.host.getWatchCameraActivity().currentResource.getLargeUrl(), this.host.snapshotView, null, true);

            // Set the controls to be visible
            this.host.controlsLayout2.setVisibility(View.VISIBLE);

            // Set the offline overlay to be visible
            this.host.offlineOverlay.setVisibility(View.VISIBLE);
            try {
                if (this.host.getWatchCameraActivity().currentResource.offlineHelpHidden) this.host.rootView.findViewById(R.id.why_is_camera_offline_link).setVisibility(View.GONE);
            } catch (LoadException le) {

            }


            this.host.offlineHelpButton.setVisibility(View.GONE);

            // Show the text for the stats panel
            if (this.host.getWatchCameraActivity().currentResource.fullscreen) {
                // Show the camera disabled text instead
                this.host.camOfflineText.setText(this.host.getResources().getString(R.string.cam_turned_off));
                this.host.airText.setText(this.host.getResources().getString(R.string.tap_to_turn_on));
            } else {
                // Show the camera offline text instead
                this.host.camOfflineText.setText(this.host.getResources().getString(R.string.camera_offline));
                this.host.airText.setText(this.host.getResources().getString(R.string.tap_to_retry));
            }
        } catch (Exception ie) {}
    }
}
