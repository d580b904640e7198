/*
 * Sends flip mode 1 for the current camera's category on a background thread started by
 * VerticalFlipListener, then records mode 1 on the current resource.
 */
package app.ui;

import app.api.InvidyoApi;
import app.api.LoadException;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class ApplyVerticalFlipRunnable implements Runnable {
    public final VerticalFlipListener listener;

    public ApplyVerticalFlipRunnable(VerticalFlipListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        try {
            // flipMode is set only if this call returns; a LoadException anywhere in the block
            // skips it and keeps the old mode.
            InvidyoApi.flipCamera(1, ((WatchCameraActivity) this.listener.fragment.getHostActivity()).currentResource.category, this.listener.fragment.getInvidyoActivity());
            ((WatchCameraActivity) this.listener.fragment.getHostActivity()).currentResource.flipMode = 1;
        } catch (LoadException e) {
        }
    }
}
