/*
 * Asks the summary fragment of its LoadEventsTask to show its advert in the NO_DATA_SUBS state,
 * with null as the second argument.
 */
package app.ui;

public final class NoDataSubsRunnable implements Runnable {

    public final SummaryFragment.LoadEventsTask parent;

    public  NoDataSubsRunnable(SummaryFragment.LoadEventsTask task) {
        parent = task;
    }

    @Override
    public void run() {

        parent.fragment.showSummaryAdvert(BaseFragment.SubscriptionState.NO_DATA_SUBS, null);
    }
}
