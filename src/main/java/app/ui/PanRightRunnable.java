/*
 * Runs on a background thread started by PanGestureListener after a rightward fling: it logs the
 * swipe, then sends a "right" pan-tilt command for the serial captured when the fling happened.
 */
package app.ui;

import app.api.InvidyoApi;
import tr.com.obbetec.invidyo.InvidyoApplication;

public final class PanRightRunnable implements Runnable {
    public final String serial;
    public final PanGestureListener listener;

    public PanRightRunnable(PanGestureListener panGestureListener, String serial) {

        this.listener = panGestureListener;
        // Holds currentResource.category (the camera serial) read at fling time.
        this.serial = serial;
    }

    @Override
    public final void run() {
        InvidyoApplication.logEvent("LiveViewPanRightSwipe", listener.fragment.getBaseActivity());
        InvidyoApi.setCameraPanTilt("right", this.serial, listener.fragment.getBaseActivity());
    }
}
