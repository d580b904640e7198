/*
 * Applies the weekly switch on the fragment's handler. It hides the zoom buttons, which only serve
 * the daily period, then rebuilds charts, totals, heat table, date text and promos from the loaded
 * day buckets with no new request.
 */
package app.ui;

import android.view.View;

import app.api.LoadException;

public final class WeeklyViewRunnable implements Runnable {

    public final WeeklyViewClickListener clickListener;

    public WeeklyViewRunnable(WeeklyViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void run() {
        try {
            clickListener.fragment.narrowWideCountButton.setVisibility(View.GONE);
            clickListener.fragment.narrowWideDurationButton.setVisibility(View.GONE);

            CryAnalysisFragment.computeTotals(clickListener.fragment);
            CryAnalysisFragment.fillAnalysisTable(clickListener.fragment);

            clickListener.fragment.updateDateRangeText();
            clickListener.fragment.updateAdvertVisibility();
        } finally {
            // Spinner hiding runs in finally, so a failing rebuild still clears it on the UI
            // thread.
            try {
                clickListener.fragment.getInvidyoActivity()
                        .runOnUiThread(new WeeklyHideLoadingRunnable(this));
            } catch (LoadException e) {
            }
        }
    }
}
