package app.ui;

/**
 * Hides the overlays, unless loadingFlag is set. In that case hideControlsTask is pushed back
 * another 5000 ms.
 */
public final class AutoHideRunnable implements Runnable {
    public final LiveViewFragment fragment;

    public AutoHideRunnable(LiveViewFragment onboardingFragment) {
        this.fragment = onboardingFragment;
    }

    @Override
    public final void run() {
        LiveViewFragment _onFrag = this.fragment;
        if (_onFrag.loadingFlag.get()) {
            // removeCallbacks drops every pending post of hideControlsTask, so at most one stays
            // queued.
            _onFrag.handler.removeCallbacks(_onFrag.hideControlsTask);
            _onFrag.handler.postDelayed(_onFrag.hideControlsTask, 5000L);
        } else {
            _onFrag.fadeOutOverlays();
        }
    }
}
