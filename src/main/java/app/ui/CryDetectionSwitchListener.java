/*
 * Forwards the cry-detection switch to the camera as the cry_detection action, sending 1 for on
 * and -1 for off, addressed to the watch activity's current resource.
 */
package app.ui;

import com.sevenheaven.iosswitch.ShSwitchView;

import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class CryDetectionSwitchListener implements ShSwitchView.OnSwitchStateChangeListener {

    public final CameraSettingsFragment fragment;

    public CryDetectionSwitchListener(CameraSettingsFragment cameraSettingsFragment) {

        fragment = cameraSettingsFragment;
    }

    @Override
    public void onSwitchStateChange(boolean on) {

        Integer value = on ? 1 : -1;
        fragment.sendCameraAction("cry_detection", value, ((WatchCameraActivity) fragment.getActivity()).currentResource);
    }
}
