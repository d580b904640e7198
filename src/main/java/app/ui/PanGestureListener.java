/*
 * Turns gestures on secondaryPlayer into camera pan commands. onFling checks the zoom, the stream
 * type and whether the primary player is ready, picks one direction from drag distance and
 * velocity, then starts the matching runnable on a new thread with the serial read on the UI
 * thread. The other two handlers reset zoom or show the controls.
 */
package app.ui;

import android.content.res.Configuration;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.api.ApiConstants;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

/**
 * Gesture listener for secondaryPlayer. A double tap resets its zoom, flings send pan commands, and
 * a single tap shows the controls.
 */
public final class PanGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final LiveViewFragment fragment;

    public PanGestureListener(LiveViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent motionEvent) {
        this.fragment.secondaryPlayer.resetZoom();
        // Returns false, so the double tap is not reported as consumed.
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float n, float n2) {
        // While zoomed in (scale above 1), a fling sends no pan command and is reported as
        // unhandled.
        if (fragment.secondaryPlayer.scale > 1.0f) return false;
        try {
            if (ApiConstants.isInv3OrInv400(fragment.stream) &&
                    fragment.getWatchCameraActivity().isPrimaryPlayerReady(false, false)) {
                // The serial is read here on the UI thread and passed in, unlike the click
                // runnables, which read it on their own thread.
                String serial = ((WatchCameraActivity) fragment.getHostActivity()).currentResource.category;
                // Each direction needs more than 150 px of travel on its axis and more than 200
                // px/s of velocity on that axis. For example, dragging from x=400 to x=200 at -500
                // px/s pans left. The checks run left, right, up, down, so only the first match
                // fires.
                if (motionEvent.getX() - motionEvent2.getX() > 150.0f && Math.abs(n) > 200.0f) {
                    new Thread(new PanLeftRunnable(this, serial)).start();
                    LiveViewFragment.showPanningToast(fragment, "left");
                    return false;
                }
                if (motionEvent2.getX() - motionEvent.getX() > 150.0f && Math.abs(n) > 200.0f) {
                    new Thread(new PanRightRunnable(this, serial)).start();
                    LiveViewFragment.showPanningToast(fragment, "right");
                    return false;
                }
                if (motionEvent.getY() - motionEvent2.getY() > 150.0f && Math.abs(n2) > 200.0f) {
                    new Thread(new PanUpSwipeRunnable(this, serial)).start();
                    LiveViewFragment.showPanningToast(fragment, "up");
                    return false;
                }
                if (motionEvent2.getY() - motionEvent.getY() > 150.0f && Math.abs(n2) > 200.0f) {
                    new Thread(new PanDownSwipeRunnable(this, serial)).start();
                    LiveViewFragment.showPanningToast(fragment, "down");
                    return false;
                }
            }
        } catch (Exception exception) {

        }
        // Reached when no direction matched, when the stream or readiness check failed, or after
        // any exception in the block above.
        return super.onFling(motionEvent, motionEvent2, n, n2);
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        try {
            InvidyoApplication.logEvent("LiveViewOpenLiveOverlayClick", fragment.getInvidyoActivity());
            fragment.showControls2();
            // In landscape the overlay is shown as well.
            if (fragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                fragment.showOverlay();
            }
        } catch (Exception ignored) { }
        // Any exception from logging or showing the controls is swallowed, and the default result
        // is still returned.
        return super.onSingleTapConfirmed(motionEvent);
    }
}
