/*
 * Hides the live-view controls, or postpones hiding: while loadingFlag is set it re-posts
 * hideControlsTask to run 5 seconds later, otherwise it fades the overlays out.
 */
package app.ui;

public final class AutoHideRunnable implements Runnable {
    public final LiveViewFragment fragment;

    public AutoHideRunnable(LiveViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.loadingFlag.get()) {
            fragment.handler.removeCallbacks(fragment.hideControlsTask);
            fragment.handler.postDelayed(fragment.hideControlsTask, 5000L);
        } else {
            fragment.fadeOutOverlays();
        }
    }
}
