/*
 * Runs on a background thread started by PanGestureListener after an upward fling: it logs the
 * swipe, then sends an "up" pan-tilt command for the serial captured when the fling happened.
 */
package app.ui;

import app.api.InvidyoApi;
import tr.com.obbetec.invidyo.InvidyoApplication;

public final class PanUpSwipeRunnable implements Runnable {
    public final String serial;
    public final PanGestureListener listener;

    public PanUpSwipeRunnable(PanGestureListener panGestureListener, String serial) {

        this.listener = panGestureListener;
        // Holds currentResource.category (the camera serial) read at fling time.
        this.serial = serial;
    }

    @Override
    public final void run() {
        InvidyoApplication.logEvent("LiveViewPanUpSwipe", listener.fragment.getBaseActivity());
        InvidyoApi.setCameraPanTilt("up", this.serial, listener.fragment.getBaseActivity());
    }
}
