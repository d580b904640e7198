/*
 * Handles the product details answer for BillingQueryTask's query. On OK (code 0) it logs success
 * and posts a BillingPriceUpdater with the returned list through runOnUiThread, so its view work
 * runs on the UI thread.
 */
package tr.com.obbetec.invidyo.activity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.HashMap;
import java.util.List;

import app.api.InvidyoApi;

public final class ProductListCallback implements ProductDetailsResponseListener {
    public final BillingQueryTask task;

    public ProductListCallback(BillingQueryTask billingQueryTask) {
        this.task = billingQueryTask;
    }

    @Override
    public final void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
        if (billingResult.getResponseCode() == 0) {
            this.task.parent.activity.trackEvent("GotSubscriptionProductListFromAndroid", null);
            this.task.parent.activity.runOnUiThread(new BillingPriceUpdater(this, list));
            return;
        }
        // On any other code it logs a failure event and asks InAppSubscriptionActivity to update
        // its subscription state. This is the same call SubscriptionStateUpdater makes directly
        // when billing is disabled.
        HashMap map = new HashMap();
        map.put("FailReason", InvidyoApi.getBillingErrorName(billingResult.getResponseCode()));
        this.task.parent.activity.trackEvent("FailSubscriptionProductListFromAndroid", null);
        InAppSubscriptionActivity.updateSubscriptionState(this.task.parent.activity);
    }
}
