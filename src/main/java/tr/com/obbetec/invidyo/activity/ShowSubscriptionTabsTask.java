/*
 * Counterpart of HideSubscriptionTabsTask: it selects tab 2 and shows both the subscription tab
 * strip and the top wrapper, so the user can switch between tabs.
 */
package tr.com.obbetec.invidyo.activity;

import android.view.View;

import tr.com.obbetec.invidyo.R;

public final class ShowSubscriptionTabsTask implements Runnable {
    public final InAppSubscriptionActivity.SubscriptionLoadTask parent;

    public ShowSubscriptionTabsTask(InAppSubscriptionActivity.SubscriptionLoadTask subscriptionLoadTask) {
        this.parent = subscriptionLoadTask;
    }

    @Override
    public final void run() {
        this.parent.activity.selectTab(2);
        this.parent.activity.findViewById(R.id.subscription_tabs).setVisibility(View.VISIBLE);
        this.parent.activity.findViewById(R.id.top_wrapper).setVisibility(View.VISIBLE);
    }
}
