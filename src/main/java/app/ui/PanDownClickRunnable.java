package app.ui;


import app.api.InvidyoApi;
import app.api.LoadException;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

/**
 * Logs the down-button press and sends a "down" pan command from a background thread.
 * keychainUnlock is read when the thread runs, not at click time.
 */
public final class PanDownClickRunnable implements Runnable {
    public final PanDownClickListener listener;

    public PanDownClickRunnable(PanDownClickListener panDownClickListener) {

        this.listener = panDownClickListener;
    }

    @Override
    public final void run()  {
        PanDownClickListener _ling = this.listener;
        try {
            InvidyoApplication.logEvent("LiveViewPanDownClick", _ling.fragment.getInvidyoActivity());
            InvidyoApi.setCameraPanTilt("down", ((WatchCameraActivity) _ling.fragment.getHostActivity()).currentResource.category
                    , _ling.fragment.getInvidyoActivity());
        } catch (LoadException ignored) {
        }
    }
}
