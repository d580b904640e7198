/*
 * Shows the trial advert with the remaining time, which is cacheLimit minus the current
 * millisecond clock, formatted by InvidyoApi. For example, a limit one hour ahead gives 3,600,000.
 * Nothing is shown when the fragment is detached.
 */
package app.ui;

import app.api.InvidyoApi;
import app.api.LoadException;

public final class TrialRemainingRunnable implements Runnable {
	public final SummaryFragment.LoadEventsTask task;

	public TrialRemainingRunnable(SummaryFragment.LoadEventsTask a) {
		task = a;
	}

	@Override
	public void run() {
		try {
			task.fragment.showSummaryAdvert(BaseFragment.SubscriptionState.TRIAL,
					InvidyoApi.formatDurationSecondary(task.fragment.getWatchCameraActivity().currentResource.cacheLimit - System.currentTimeMillis()));
		} catch (LoadException e) {
		}
	}
}
