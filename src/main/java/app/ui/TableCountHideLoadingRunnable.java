/*
 * Hides the download spinner once the count-mode table rebuild has finished. It reaches the
 * fragment through the runnable's click listener, and a LoadException from the activity lookup is
 * ignored.
 */
package app.ui;

import app.api.LoadException;

public final class TableCountHideLoadingRunnable implements Runnable {
    public final TableCountRunnable runnable;

    public TableCountHideLoadingRunnable(TableCountRunnable tableCountRunnable) {
        this.runnable = tableCountRunnable;
    }

    @Override
    public final void run() {
        try {
            TableCountClickListener clickListener = this.runnable.clickListener;
            CryAnalysisFragment fragment = clickListener.fragment;
            fragment.getWatchCameraActivity().hideDownloadSpinner();
        } catch (LoadException e) {
        }
    }
}
