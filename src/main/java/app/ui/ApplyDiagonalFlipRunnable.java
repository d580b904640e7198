package app.ui;

import app.api.InvidyoApi;
import app.api.LoadException;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

/**
 * Sends flip mode 3 for the current camera off the UI thread. flipMode is stored only if
 * flipCamera does not throw LoadException.
 */
public final class ApplyDiagonalFlipRunnable implements Runnable {
    public final DiagonalFlipListener this$1;

    public ApplyDiagonalFlipRunnable(DiagonalFlipListener listener) {
        this.this$1 = listener;
    }

    @Override
    public final void run() {
        try {
            if (false) {
                throw (LoadException) null;
            }
            InvidyoApi.flipCamera(3, ((WatchCameraActivity) this.this$1.this$0.getHostActivity()).currentResource.category, this.this$1.this$0.getInvidyoActivity());
            ((WatchCameraActivity) this.this$1.this$0.getHostActivity()).currentResource.flipMode = 3;
        } catch (LoadException e) {
        }
    }
}
