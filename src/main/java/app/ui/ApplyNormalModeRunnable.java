/*
 * Sends flip mode 0 for the current camera's category on a background thread started by
 * NormalModeListener, then records mode 0 on the current resource.
 */
package app.ui;

import app.api.InvidyoApi;
import app.api.LoadException;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class ApplyNormalModeRunnable implements Runnable {
    public final NormalModeListener listener;

    public ApplyNormalModeRunnable(NormalModeListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        try {
            // flipMode is set only if this call returns; a LoadException anywhere in the block
            // skips it and keeps the old mode.
            InvidyoApi.flipCamera(0, ((WatchCameraActivity) this.listener.fragment.getHostActivity()).currentResource.category, this.listener.fragment.getInvidyoActivity());
            ((WatchCameraActivity) this.listener.fragment.getHostActivity()).currentResource.flipMode = 0;
        } catch (LoadException e) {
        }
    }
}
