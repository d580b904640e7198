package app.ui;


import app.api.InvidyoApi;
import app.api.LoadException;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

/**
 * Logs the up-button press and sends an "up" pan command from a background thread. The camera
 * serial (currentResource.category) is read when the thread runs, not at click time.
 */
public final class PanUpClickRunnable implements Runnable {
    public final PanUpClickListener listener;

    public PanUpClickRunnable(PanUpClickListener panUpClickListener) {

        this.listener = panUpClickListener;
    }

    @Override
    public final void run() {
        try {
            InvidyoApplication.logEvent("LiveViewPanUpClick", listener.fragment.getInvidyoActivity());
            InvidyoApi.setCameraPanTilt("up", ((WatchCameraActivity) listener.fragment.getHostActivity()).currentResource.category
                    , listener.fragment.getInvidyoActivity());
        } catch (LoadException ignored) {
        }
    }
}
