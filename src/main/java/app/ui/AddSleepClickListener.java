/*
 * Opens the sleep edit panel for a new entry when tapped, after logging an analytics event.
 */
package app.ui;

import android.view.View;

import app.api.LoadException;
import tr.com.obbetec.invidyo.InvidyoApplication;

public final class AddSleepClickListener implements View.OnClickListener {
    public final SleepAnalysisFragment fragment;

    public AddSleepClickListener(SleepAnalysisFragment sleepAnalysisFragment) {
        this.fragment = sleepAnalysisFragment;
    }

    @Override
    public final void onClick(View view) {
        try {
            InvidyoApplication.logEvent("SleepViewAddSleepClick", null);
            // The preset time is now moved back dayOffset days, e.g. offset 7 gives now minus
            // 604,800,000 ms; a LoadException from opening the panel is dropped.
            SleepAnalysisFragment.openSleepEditPanel(this.fragment, null, System.currentTimeMillis() - this.fragment.dayOffset * 24 * 60 * 60 * 1000L);
        } catch (LoadException ignored) {
        }
    }
}
