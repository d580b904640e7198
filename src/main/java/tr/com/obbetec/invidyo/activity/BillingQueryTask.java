package tr.com.obbetec.invidyo.activity;

import tr.com.obbetec.invidyo.InvidyoApplication;

/**
 * Runs on a pool thread and passes the product list from SubscriptionStateUpdater to
 * billingClient, with ProductListCallback taking the reply.
 */
public final class BillingQueryTask implements Runnable {
    public final SubscriptionStateUpdater parent;
    public final com.google.common.collect.t_2 skus;

    public BillingQueryTask(SubscriptionStateUpdater subscriptionStateUpdater, com.google.common.collect.t_2 productList) {
        this.parent = subscriptionStateUpdater;
        this.skus = productList;
    }

    @Override
    public final void run() {
        com.android.billingclient.api.e_2.a_2 paramsBuilder = new com.android.billingclient.api.e_2.a_2();
        paramsBuilder.a(this.skus);
        InvidyoApplication.billingClient.d(new com.android.billingclient.api.e_2(paramsBuilder), new ProductListCallback(this));
    }
}
