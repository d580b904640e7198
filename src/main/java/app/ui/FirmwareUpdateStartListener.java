/*
 * Starts a firmware update when the update button is tapped, passing the firmware info of the host
 * activity's current resource to a new FirmwareUpdater.
 */
package app.ui;

import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

import app.ui.LiveViewFragment.FirmwareUpdater;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class FirmwareUpdateStartListener implements View.OnClickListener {
    public final FirmwareUpdateClickListener clickListener;

    public FirmwareUpdateStartListener(FirmwareUpdateClickListener firmwareUpdateClickListener) {
        this.clickListener = firmwareUpdateClickListener;
    }

    @Override
    public final void onClick(View view) {
        LiveViewFragment fragment = this.clickListener.fragment;
        LottieAnimationView view2 = fragment.loadingAnimation;
        // FirmwareUpdater is an inner class, so it is built on this fragment instance.
        FirmwareUpdater updater = fragment.new FirmwareUpdater();
        // The cast requires the host to be a WatchCameraActivity.
        WatchCameraActivity activity = (WatchCameraActivity) this.clickListener.fragment.getActivity();
        updater.start(activity.currentResource.firmwareInfo, true);
    }
}
