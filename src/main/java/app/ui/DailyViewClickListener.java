/*
 * Switches the analysis fragment to the daily period when the daily button is tapped in the weekly
 * view. It logs the tap, restyles the two period buttons and shows the spinner. It then posts a
 * DailyViewRunnable to the fragment's handler, so the rebuild runs after this click returns. A tap
 * while already daily does nothing.
 */
package app.ui;

import android.view.View;

import app.api.LoadException;
import tr.com.obbetec.invidyo.InvidyoApplication;

public final class DailyViewClickListener implements View.OnClickListener {

    public final CryAnalysisFragment fragment;

    public DailyViewClickListener(CryAnalysisFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (fragment.period != CryAnalysisFragment.PERIOD_DAILY) {
            InvidyoApplication.logEvent("AnalysisViewDailyViewClick", null);

            // Update period state
            fragment.period = CryAnalysisFragment.PERIOD_DAILY;

            // Update button selection states
            fragment.deselectButton(fragment.weeklyButton, false);
            fragment.selectButton(fragment.dailyButton);

            // Show loading spinner
            try {
                fragment.getWatchCameraActivity().showDownloadSpinner();
            } catch (LoadException e) {}

            // Execute heavy work and restore UI
            fragment.handler.post(new DailyViewRunnable(this));
        }
    }
}
