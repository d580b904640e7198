/*
 * Logs a play event and opens the watch screen for the stored sleep record. The screen starts at
 * the resolved start of the row's first session. If getting the activity throws LoadException, the
 * screen is not opened.
 */
package app.ui;

import android.view.View;

import app.api.LoadException;
import app.model.Session;
import app.model.Settings;
import tr.com.obbetec.invidyo.InvidyoApplication;

public final class PlayClickListener implements View.OnClickListener {
    public final ItemsShowTask owner;
    public final Settings sleepRecord;

    public PlayClickListener(ItemsShowTask owner, Settings sleepRecord) {
        this.owner = owner;
        this.sleepRecord = sleepRecord;
    }

    @Override
    public final void onClick(View view) {
        try {
            InvidyoApplication.logEvent("SleepViewPlaySleepClick", null);
            ItemsShowTask task = this.owner;
            task.owner.fragment.getWatchCameraActivity().showWatchWithFilters(sleepRecord, ((Session) task.owner.items.get(0)).resolveStart(), null);
        } catch (LoadException e) {
        }

    }
}
