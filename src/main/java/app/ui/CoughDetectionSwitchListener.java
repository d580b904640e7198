/*
 * Forwards the cough-detection switch to the camera: on sends 1 and off sends -1 as the
 * cough_detection action, addressed to the watch activity's current resource.
 */
package app.ui;

import com.sevenheaven.iosswitch.ShSwitchView;

import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class CoughDetectionSwitchListener implements ShSwitchView.OnSwitchStateChangeListener {

    public final CameraSettingsFragment fragment;

    public CoughDetectionSwitchListener(CameraSettingsFragment cameraSettingsFragment) {

        fragment = cameraSettingsFragment;
    }

    @Override
    public void onSwitchStateChange(boolean on) {

        Integer value = on ? 1 : -1;
        // The hosting activity must be a WatchCameraActivity; any other host throws
        // ClassCastException.
        fragment.sendCameraAction("cough_detection", value, ((WatchCameraActivity) fragment.getActivity()).currentResource);
    }
}
