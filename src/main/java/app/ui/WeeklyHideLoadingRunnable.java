/*
 * Hides the host activity's download spinner after the weekly switch has been applied. It reaches
 * the fragment through the runnable and its click listener, and a LoadException is ignored.
 */
package app.ui;

import app.api.LoadException;

public final class WeeklyHideLoadingRunnable implements Runnable {
    public final WeeklyViewRunnable runnable;

    public WeeklyHideLoadingRunnable(WeeklyViewRunnable weeklyViewRunnable) {
        this.runnable = weeklyViewRunnable;
    }

    @Override
    public final void run() {
        try {
            WeeklyViewClickListener clickListener = this.runnable.clickListener;
            CryAnalysisFragment fragment = clickListener.fragment;
            fragment.getWatchCameraActivity().hideDownloadSpinner();
        } catch (LoadException e) {
        }
    }
}
