/*
 * Redraws the heat table from the stored data after the duration button sets tableMode. The
 * finally block schedules the spinner hide on the UI thread even when the redraw throws.
 */
package app.ui;

import app.api.LoadException;

public final class TableDurationRunnable implements Runnable {

    public final TableDurationClickListener clickListener;

    public TableDurationRunnable(TableDurationClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void run() {
        try {
            CryAnalysisFragment fragment = clickListener.fragment;
            CryAnalysisFragment.fillAnalysisTable(fragment);
        } finally {
            try {
                clickListener.fragment
                        .getInvidyoActivity()
                        .runOnUiThread(new TableDurationHideLoadingRunnable(this));
            } catch (LoadException e) {}
        }
    }
}
