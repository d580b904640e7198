/*
 * Sends the face detection switch state to the camera as a "face_detection" action, with 1 when
 * the switch is turned on and -1 when it is turned off, for the host's current resource; the host
 * must be a WatchCameraActivity.
 */
package app.ui;

import com.sevenheaven.iosswitch.ShSwitchView;

import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class FaceDetectionSwitchListener implements ShSwitchView.OnSwitchStateChangeListener {
	public final CameraSettingsFragment fragment;

	public FaceDetectionSwitchListener(CameraSettingsFragment f) {
		fragment = f;
	}

	@Override
	public void onSwitchStateChange(boolean isOn) {
		fragment.sendCameraAction(
				"face_detection", isOn ? 1 : -1, ((WatchCameraActivity) fragment.getActivity()).currentResource);
	}
}
