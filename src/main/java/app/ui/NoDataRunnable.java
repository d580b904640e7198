/*
 * Shows the summary advert in the no-data, no-subscription state, with no extra text.
 */
package app.ui;

public final class NoDataRunnable implements Runnable {
	public final SummaryFragment.LoadEventsTask task;

	public NoDataRunnable(SummaryFragment.LoadEventsTask a) {
		task = a;
	}

	@Override
	public void run() {
		task.fragment.showSummaryAdvert(BaseFragment.SubscriptionState.NO_DATA_NO_SUBS, null);
	}
}
