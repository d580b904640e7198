/*
 * Used by SubscriptionLoadTask to fix the subscription screen on tab 3. It hides the tab strip so
 * no other tab can be picked and keeps the top wrapper visible.
 */
package tr.com.obbetec.invidyo.activity;

import android.view.View;

import tr.com.obbetec.invidyo.R;

public final class HideSubscriptionTabsTask implements Runnable {
    public final InAppSubscriptionActivity.SubscriptionLoadTask parent;

    public HideSubscriptionTabsTask(InAppSubscriptionActivity.SubscriptionLoadTask subscriptionLoadTask) {
        this.parent = subscriptionLoadTask;
    }

    @Override
    public final void run() {
        this.parent.activity.selectTab(3);
        this.parent.activity.findViewById(R.id.subscription_tabs).setVisibility(View.GONE);
        this.parent.activity.findViewById(R.id.top_wrapper).setVisibility(View.VISIBLE);
    }
}
