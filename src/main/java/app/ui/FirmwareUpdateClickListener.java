/*
 * Turns the fragment's control panel into a firmware update prompt. It sets the title, shows the
 * update button wired to start the update, and shows the close text wired to refresh the banner.
 */
package app.ui;

import android.view.View;

import tr.com.obbetec.invidyo.R;

public final class FirmwareUpdateClickListener implements View.OnClickListener {
    public final LiveViewFragment fragment;

    public FirmwareUpdateClickListener(LiveViewFragment liveViewFragment) {
        this.fragment = liveViewFragment;
    }

    @Override
    public final void onClick(View view) {
        LiveViewFragment fragment = this.fragment;

        fragment.titleText.setText(R.string.firmware_update_text);
        fragment.firmwareUpdateButton.setOnClickListener(new FirmwareUpdateStartListener(this));
        fragment.firmwareUpdateButton.setVisibility(View.VISIBLE);
        // Once its own click handler is removed, taps on the panel do nothing while the prompt is
        // shown.
        fragment.controlPanel.setOnClickListener(null);
        fragment.controlPanel.postInvalidate();
        fragment.firmwareCloseText.setVisibility(View.VISIBLE);
        fragment.firmwareCloseText.setOnClickListener(new FirmwareUpdateRetryListener(this));
    }
}
