package app.ui;

import android.view.View;

import app.api.LoadException;
import tr.com.obbetec.invidyo.InvidyoApplication;

/**
 * Switches to weekly view; taps while already in weekly view do nothing. The spinner is shown
 * before the rebuild is posted.
 */
public final class WeeklyViewClickListener implements View.OnClickListener {

    public final CryAnalysisFragment fragment;

    public WeeklyViewClickListener(CryAnalysisFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (fragment.period != CryAnalysisFragment.PERIOD_WEEKLY) {
            InvidyoApplication.logEvent("AnalysisViewWeeklyViewClick", null);

            // Ensure dateOffset aligns to a weekly boundary
            if (fragment.dateOffset % 7 != 0) {
                // Weekly steps by 7, so the offset is rounded down to a multiple of 7: 10 becomes
                // 7 and 6 becomes 0.
                fragment.dateOffset = fragment.dateOffset - (fragment.dateOffset % 7);
            }

            // Change view to weekly
            fragment.period = CryAnalysisFragment.PERIOD_WEEKLY;

            // Update UI selection state
            fragment.selectButton(fragment.weeklyButton);
            fragment.deselectButton(fragment.dailyButton, true);

            // Show loading spinner
            try {
                fragment.getWatchCameraActivity().showDownloadSpinner();
            } catch (LoadException e) {
            }

            // Run heavy logic and hide spinner afterwards
            fragment.handler.post(new WeeklyViewRunnable(this));
        }
    }
}
