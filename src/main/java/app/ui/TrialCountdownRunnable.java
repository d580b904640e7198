/*
 * Shows the summary advert in its TRIAL state with the remaining time. That time is the current
 * resource's cacheLimit minus System.currentTimeMillis(), formatted by
 * InvidyoApi.formatDurationSecondary. A LoadException skips the update.
 */
package app.ui;

import app.api.InvidyoApi;
import app.api.LoadException;

public final class TrialCountdownRunnable implements Runnable {

    public final SummaryFragment.LoadEventsTask task;

    public TrialCountdownRunnable(SummaryFragment.LoadEventsTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            this.task.fragment.showSummaryAdvert(BaseFragment.SubscriptionState.TRIAL, InvidyoApi.formatDurationSecondary(this.task.fragment.getWatchCameraActivity().currentResource.cacheLimit - System.currentTimeMillis()));
        } catch (LoadException ignored) {
        }
    }
}
