package app.ui;

import app.api.InvidyoApi;
import tr.com.obbetec.invidyo.InvidyoApplication;

/**
 * Logs a pan-left swipe and sends a "left" pan command. It runs on its own thread, started by
 * PanGestureListener.
 */
public final class PanLeftRunnable implements Runnable {
    public final String resourceName;
    public final PanGestureListener listener;

    public PanLeftRunnable(PanGestureListener panGestureListener, String keychainUnlock) {

        this.listener = panGestureListener;
        // Holds the currentResource.keychainUnlock value read at fling time.
        this.resourceName = keychainUnlock;
    }

    @Override
    public final void run() {
        InvidyoApplication.logEvent("LiveViewPanLeftSwipe", listener.fragment.getBaseActivity());
        InvidyoApi.setCameraPanTilt("left", this.resourceName, listener.fragment.getBaseActivity());
    }
}
