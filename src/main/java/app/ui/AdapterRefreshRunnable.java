/*
 * Refreshes the summary fragment's list by telling its adapter the whole data set changed.
 */
package app.ui;

public final class AdapterRefreshRunnable implements Runnable {
    public final SummaryFragment listPanel;

    public AdapterRefreshRunnable(SummaryFragment listPanel) {
        this.listPanel = listPanel;
    }

    @Override
    public final void run() {
        this.listPanel.adapter.notifyDataSetChanged();
    }
}
