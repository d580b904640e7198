/*
 * Handles a tap on the firmware close text by having the fragment refresh its firmware banner; the
 * fragment is reached through the listener that built the prompt.
 */
package app.ui;

import android.view.View;

public final class FirmwareUpdateRetryListener implements View.OnClickListener {
    public final FirmwareUpdateClickListener clickListener;

    public FirmwareUpdateRetryListener(FirmwareUpdateClickListener firmwareUpdateClickListener) {
        this.clickListener = firmwareUpdateClickListener;
    }

    @Override
    public final void onClick(View view) {
        LiveViewFragment fragment = this.clickListener.fragment;
        int i = LiveViewFragment.CLIP_TAG;
        fragment.updateFirmwareBanner();
    }
}
