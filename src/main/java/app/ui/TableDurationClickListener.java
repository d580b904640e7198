package app.ui;

import android.view.View;

import app.api.LoadException;
import tr.com.obbetec.invidyo.InvidyoApplication;

/**
 * Switches the heat table to durations; a tap while already in duration mode does nothing. The
 * count button is deselected with its padding on the right.
 */
public final class TableDurationClickListener implements View.OnClickListener {

    public final CryAnalysisFragment fragment;

    public TableDurationClickListener(CryAnalysisFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Only process if not already in duration mode
        if (fragment.tableMode != CryAnalysisFragment.TABLE_MODE_DURATION) {
            InvidyoApplication.logEvent("AnalysisViewTableDurationClick", null);

            // Switch to duration mode
            fragment.tableMode = CryAnalysisFragment.TABLE_MODE_DURATION;

            // Adjust UI button styles
            fragment.deselectButton(fragment.countButton, true);
            fragment.selectButton(fragment.durationButton);

            // Show loading spinner
            try {
                fragment.getWatchCameraActivity().showDownloadSpinner();
            } catch (LoadException e) {}

            // Rebuild table after UI updates
            fragment.handler.post(new TableDurationRunnable(this));
        }
    }
}
