/*
 * When run, signals the summary fragment's adapter that all of its data changed, so the attached
 * view redraws every item.
 */
package tr.com.obbetec.invidyo.activity;

import app.ui.SummaryFragment;

public final class WatchCameraNotifyTaskB implements Runnable {
    public final SummaryFragment summaryFragment;

    public WatchCameraNotifyTaskB(SummaryFragment summaryFragment) {
        this.summaryFragment = summaryFragment;
    }

    @Override
    public final void run() {
        this.summaryFragment.adapter.notifyDataSetChanged();
    }
}
