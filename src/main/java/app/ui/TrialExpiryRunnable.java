package app.ui;

import app.api.InvidyoApi;
import app.api.LoadException;

/**
 * Shows the memory screen's trial advert with the time left in the trial.
 */
public final class TrialExpiryRunnable implements Runnable {
    public final MemoryFragment.MemoryLoadTask task;

    public TrialExpiryRunnable(MemoryFragment.MemoryLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            // The remaining trial time is trialEndTime minus now, in milliseconds, as in the
            // empty-result branch of MemoryLoadTask. On LoadException no advert is shown.
            task.fragment.showAdvert(BaseFragment.SubscriptionState.TRIAL, InvidyoApi.formatDurationSecondary(task.fragment.getWatchCameraActivity().currentResource.cacheLimit - System.currentTimeMillis()));
        } catch (LoadException ignored) {
        }
    }
}
