/*
 * Runs on a background thread started by PanGestureListener after a downward fling: it logs the
 * swipe, then sends a "down" pan-tilt command for the serial captured when the fling happened.
 */
package app.ui;

import app.api.InvidyoApi;
import tr.com.obbetec.invidyo.InvidyoApplication;

public final class PanDownSwipeRunnable implements Runnable {
    public final String serial;
    public final PanGestureListener listener;

    public PanDownSwipeRunnable(PanGestureListener panGestureListener, String serial) {

        this.listener = panGestureListener;
        // Holds currentResource.category (the camera serial) read at fling time.
        this.serial = serial;
    }

    @Override
    public final void run() {
        InvidyoApplication.logEvent("LiveViewPanDownSwipe", listener.fragment.getBaseActivity());
        InvidyoApi.setCameraPanTilt("down", this.serial, listener.fragment.getBaseActivity());
    }
}
