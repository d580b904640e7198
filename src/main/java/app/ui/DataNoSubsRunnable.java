/*
 * Asks the summary fragment of its LoadEventsTask to show its advert in the DATA_NO_SUBS state,
 * passing null as the second argument.
 */
package app.ui;

public final class DataNoSubsRunnable implements Runnable {

    public final SummaryFragment.LoadEventsTask parent;

    public  DataNoSubsRunnable(SummaryFragment.LoadEventsTask task) {
        parent = task;
    }

    @Override
    public void run() {

        parent.fragment.showSummaryAdvert(BaseFragment.SubscriptionState.DATA_NO_SUBS, null);
    }
}
