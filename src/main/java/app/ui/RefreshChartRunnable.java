package app.ui;

import app.api.LoadException;

/**
 * Redraw after a zoom toggle, posted by CryAnalysisFragment.toggleZoom after the spinner is shown.
 * Only the charts depend on the zoom mode, so the table is left as it is. The spinner hide runs
 * even if the redraw throws.
 */
public final class RefreshChartRunnable implements Runnable {

    public final CryAnalysisFragment fragment;

    public RefreshChartRunnable(CryAnalysisFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        try {
            // Rebuild both charts and the summary texts for the new zoom mode
            CryAnalysisFragment.computeTotals(fragment);
        } finally {
            try {
                // Posted on the fragment's handler, so this already runs on the main thread
                fragment.getWatchCameraActivity().hideDownloadSpinner();
            } catch (LoadException e) {}
        }
    }
}
