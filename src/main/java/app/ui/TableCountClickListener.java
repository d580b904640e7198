package app.ui;

import android.view.View;

import app.api.LoadException;
import tr.com.obbetec.invidyo.InvidyoApplication;

/**
 * Switches the heat table to counts; a tap while already in count mode does nothing. The duration
 * button is deselected with its padding on the left.
 */
public final class TableCountClickListener implements View.OnClickListener {

    public final CryAnalysisFragment fragment;

    public TableCountClickListener(CryAnalysisFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Only process if not already in count mode
        if (fragment.tableMode != CryAnalysisFragment.TABLE_MODE_COUNT) {
            InvidyoApplication.logEvent("AnalysisViewTableCountClick", null);

            // Switch to count mode
            fragment.tableMode = CryAnalysisFragment.TABLE_MODE_COUNT;

            // Update button states
            fragment.selectButton(fragment.countButton);
            fragment.deselectButton(fragment.durationButton, false);

            // Show loading spinner
            try {
                fragment.getWatchCameraActivity().showDownloadSpinner();
            } catch (LoadException e) {
            }

            // Rebuild analysis table asynchronously
            fragment.handler.post(new TableCountRunnable(this));
        }
    }
}
