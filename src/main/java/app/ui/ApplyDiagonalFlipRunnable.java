/*
 * Sends flip mode 3 for the current camera's category on a background thread started by
 * DiagonalFlipListener, then records mode 3 on the current resource.
 */
package app.ui;

import app.api.InvidyoApi;
import app.api.LoadException;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class ApplyDiagonalFlipRunnable implements Runnable {
    public final DiagonalFlipListener listener;

    public ApplyDiagonalFlipRunnable(DiagonalFlipListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        try {
            // flipMode is set only if this call returns; a LoadException anywhere in the block
            // skips it and keeps the old mode.
            InvidyoApi.flipCamera(3, ((WatchCameraActivity) this.listener.fragment.getHostActivity()).currentResource.category, this.listener.fragment.getInvidyoActivity());
            ((WatchCameraActivity) this.listener.fragment.getHostActivity()).currentResource.flipMode = 3;
        } catch (LoadException e) {
        }
    }
}
