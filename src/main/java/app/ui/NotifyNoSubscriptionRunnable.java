/*
 * Calls showSummaryAdvert on the owner's fragment with the DATA_NO_SUBS state and null.
 */
package app.ui;

final class NotifyNoSubscriptionRunnable implements Runnable {

	private final SummaryFragment.LoadEventsTask owner;

	NotifyNoSubscriptionRunnable(final SummaryFragment.LoadEventsTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.fragment.showSummaryAdvert(BaseFragment.SubscriptionState.DATA_NO_SUBS, null);
	}
}
