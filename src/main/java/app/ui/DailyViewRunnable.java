/*
 * Runs on the fragment's handler after the daily button switches the period. It shows both zoom
 * buttons with the label for the current zoom mode, rebuilds both charts and totals with
 * computeTotals, and redraws the heat table. It then updates the date text and promos, all from
 * already loaded data with no new request.
 */
package app.ui;

import android.view.View;

import app.api.LoadException;
import tr.com.obbetec.invidyo.R;

public final class DailyViewRunnable implements Runnable {

    public final DailyViewClickListener clickListener;

    public DailyViewRunnable(DailyViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void run() {
        try {
            CryAnalysisFragment fragment = clickListener.fragment;

            // Show narrow/wide zoom buttons
            fragment.narrowWideCountButton.setVisibility(View.VISIBLE);
            fragment.narrowWideDurationButton.setVisibility(View.VISIBLE);

            // Set text label based on zoom state
            if (fragment.zoomMode == CryAnalysisFragment.ZOOM_MODE_FULL) {
                fragment.narrowWideCountButton.setText(
                        fragment.getResources().getString(R.string.zoom_in));
                fragment.narrowWideDurationButton.setText(
                        fragment.getResources().getString(R.string.zoom_in));
            } else {
                fragment.narrowWideCountButton.setText(
                        fragment.getResources().getString(R.string.zoom_out));
                fragment.narrowWideDurationButton.setText(
                        fragment.getResources().getString(R.string.zoom_out));
            }

            // Recompute stats & refresh the analysis table
            CryAnalysisFragment.computeTotals(fragment);
            CryAnalysisFragment.fillAnalysisTable(fragment);

            // Update date range and advert visibility
            fragment.updateDateRangeText();
            fragment.updateAdvertVisibility();
        } finally {
            // Hiding the spinner sits in finally, so it happens even if a rebuild step throws. It
            // is handed to the UI thread through a DailyHideLoadingRunnable, and a missing
            // activity is ignored.
            try {
                CryAnalysisFragment fragment = clickListener.fragment;
                fragment.getInvidyoActivity()
                        .runOnUiThread(new DailyHideLoadingRunnable(this));
            } catch (LoadException e) {}
        }
    }
}
