/*
 * Hides the download spinner after the duration-mode table rebuild. It reaches the fragment
 * through the runnable's click listener, and a missing activity is ignored.
 */
package app.ui;

import app.api.LoadException;

public final class TableDurationHideLoadingRunnable implements Runnable {

    public final TableDurationRunnable runnable;

    public TableDurationHideLoadingRunnable(TableDurationRunnable runnable) {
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
