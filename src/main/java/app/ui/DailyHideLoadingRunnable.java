/*
 * Hides the host activity's download spinner for the fragment reached through the daily runnable's
 * click listener. A LoadException from the activity lookup is ignored.
 */
package app.ui;

import app.api.LoadException;

public final class DailyHideLoadingRunnable implements Runnable {

    public final DailyViewRunnable runnable;

    public DailyHideLoadingRunnable(DailyViewRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        try {
            CryAnalysisFragment fragment = runnable.clickListener.fragment;
            fragment.getWatchCameraActivity().hideDownloadSpinner();
        } catch (LoadException e) {}
    }
}
