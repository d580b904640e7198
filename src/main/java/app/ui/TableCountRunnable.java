/*
 * Redraws the heat table from the stored summary data after the count button sets tableMode. The
 * finally block hands spinner hiding to the UI thread whether or not the redraw throws.
 */
package app.ui;

import app.api.LoadException;

public final class TableCountRunnable implements Runnable {

    public final TableCountClickListener clickListener;

    public TableCountRunnable(TableCountClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void run() {
        try {
            // Rebuild analysis table for the selected mode
            CryAnalysisFragment.fillAnalysisTable(clickListener.fragment);
        } finally {
            try {
                // Ensure loading spinner is hidden
                clickListener.fragment
                        .getInvidyoActivity()
                        .runOnUiThread(new TableCountHideLoadingRunnable(this));
            } catch (LoadException e) {}
        }
    }
}
