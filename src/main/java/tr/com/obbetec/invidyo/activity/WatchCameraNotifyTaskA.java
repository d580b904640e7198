/*
 * Runnable that tells the summary fragment's adapter its whole data set changed, so every shown
 * item is rebound, not just changed ones.
 */
package tr.com.obbetec.invidyo.activity;

import app.ui.SummaryFragment;

public final class WatchCameraNotifyTaskA implements Runnable {
    public final SummaryFragment summaryFragment;

    public WatchCameraNotifyTaskA(SummaryFragment summaryFragment) {
        this.summaryFragment = summaryFragment;
    }

    @Override
    public final void run() {
        this.summaryFragment.adapter.notifyDataSetChanged();
    }
}
