/*
 * SubscriptionStateUpdater runs this on the thread pool to ask the shared billing client for the
 * details of the chosen subscription products. The answer arrives asynchronously at a
 * ProductListCallback that holds this task, and through it the callback reaches parent's activity.
 */
package tr.com.obbetec.invidyo.activity;

import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;

import tr.com.obbetec.invidyo.InvidyoApplication;

public final class BillingQueryTask implements Runnable {
    public final SubscriptionStateUpdater parent;
    public final ImmutableList<QueryProductDetailsParams.Product> skus;

    public BillingQueryTask(SubscriptionStateUpdater subscriptionStateUpdater, ImmutableList<QueryProductDetailsParams.Product> productList) {
        this.parent = subscriptionStateUpdater;
        this.skus = productList;
    }

    @Override
    public final void run() {
        QueryProductDetailsParams.Builder paramsBuilder = QueryProductDetailsParams.newBuilder();
        paramsBuilder.setProductList(this.skus);
        InvidyoApplication.billingClient.queryProductDetailsAsync(paramsBuilder.build(), new ProductListCallback(this));
    }
}
