package app.ui;

/**
 * Runs on the UI thread for the live view: mode 1 redraws the event views and restarts the live
 * stream when it is not running; any other mode only redraws.
 */
public final class UiThreadTask implements Runnable {
    public final LiveViewFragment fragment;
    public final int mode;

    public UiThreadTask(LiveViewFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (!fragment.isAdded()) {
            return;
        }
        fragment.updateEventView(false);
        if (mode == 1) {
            fragment.startPlayback();
        }
    }
}
