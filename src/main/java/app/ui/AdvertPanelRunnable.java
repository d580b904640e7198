package app.ui;

import app.api.InvidyoApi;
import app.api.LoadException;
import app.model.Settings;

/**
 * Runs on the UI thread after a load. A resource with auto sleep on in its trial gets the trial
 * advert with the time left; a resource with auto sleep off gets the no-subscription advert.
 */
public final class AdvertPanelRunnable implements Runnable {
    public final SleepAnalysisFragment.LoadSleepDataTask holder;

    public AdvertPanelRunnable(SleepAnalysisFragment.LoadSleepDataTask holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        SleepAnalysisFragment fragment = this.holder.fragment;
        if (!fragment.isAdded()) return;
        try {
            Settings resource = fragment.getWatchCameraActivity().currentResource;
            if (resource.autoSleepEnabled && resource.isTrial()) {
                fragment.showAutoSleepAdvert(BaseFragment.SubscriptionState.TRIAL, InvidyoApi.formatDurationSecondary(resource.cacheLimit - System.currentTimeMillis()));
            } else {
                fragment.showAutoSleepAdvert(BaseFragment.SubscriptionState.DATA_NO_SUBS, null);
            }
        } catch (LoadException e) {
        }
    }
}
