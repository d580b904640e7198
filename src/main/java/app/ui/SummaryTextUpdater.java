/*
 * Copies the fragment's last two slot values into the summary rule as its start and end slots, and
 * shows the resulting start–end time text in the time view. It then shows a short toast saying
 * that summaries cannot intersect. A LoadException raised while building the toast is ignored; by
 * then the rule and the text have already changed.
 */
package app.ui;

import android.widget.Toast;

import app.api.LoadException;
import tr.com.obbetec.invidyo.R;

public final class SummaryTextUpdater implements Runnable {

    public final CameraSettingsFragment.SummaryRuleTask target;

    public SummaryTextUpdater(CameraSettingsFragment.SummaryRuleTask summaryRuleTask) {
        this.target = summaryRuleTask;
    }

    public void run() {
        this.target.summaryRule.startSlot = this.target.fragment.lastValueA;
        this.target.summaryRule.endSlot = this.target.fragment.lastValueB;
        // The times are read after the slots are assigned, so the text shows the new range.
        this.target.timeView.setText(this.target.summaryRule.getStartTime() + "-" + this.target.summaryRule.getEndTime());
        try {
            Toast.makeText(this.target.fragment.getHostActivity(), this.target.fragment.getResources().getString(R.string.summaries_cannot_intersect), Toast.LENGTH_SHORT).show();
        } catch (LoadException e) {
        }
    }
}
