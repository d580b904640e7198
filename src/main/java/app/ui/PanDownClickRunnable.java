package app.ui;


import app.api.InvidyoApi;
import app.api.LoadException;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

/**
 * Logs the down-button press and sends a "down" pan command from a background thread.
 * The camera serial (currentResource.category) is read when the thread runs, not at click time.
 */
public final class PanDownClickRunnable implements Runnable {
    public final PanDownClickListener listener;

    public PanDownClickRunnable(PanDownClickListener panDownClickListener) {

        this.listener = panDownClickListener;
    }

    @Override
    public final void run()  {
        try {
            InvidyoApplication.logEvent("LiveViewPanDownClick", listener.fragment.getInvidyoActivity());
            InvidyoApi.setCameraPanTilt("down", ((WatchCameraActivity) listener.fragment.getHostActivity()).currentResource.category
                    , listener.fragment.getInvidyoActivity());
        } catch (LoadException ignored) {
        }
    }
}
