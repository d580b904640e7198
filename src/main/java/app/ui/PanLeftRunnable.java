/*
 * Runs on a background thread started by PanGestureListener after a leftward fling: it logs the
 * swipe, then sends a "left" pan-tilt command for the serial captured when the fling happened.
 */
package app.ui;

import app.api.InvidyoApi;
import tr.com.obbetec.invidyo.InvidyoApplication;

public final class PanLeftRunnable implements Runnable {
    public final String serial;
    public final PanGestureListener listener;

    public PanLeftRunnable(PanGestureListener panGestureListener, String serial) {

        this.listener = panGestureListener;
        // Holds currentResource.category (the camera serial) read at fling time.
        this.serial = serial;
    }

    @Override
    public final void run() {
        InvidyoApplication.logEvent("LiveViewPanLeftSwipe", listener.fragment.getBaseActivity());
        InvidyoApi.setCameraPanTilt("left", this.serial, listener.fragment.getBaseActivity());
    }
}
