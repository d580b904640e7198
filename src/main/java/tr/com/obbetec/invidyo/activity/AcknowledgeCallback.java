/*
 * Reacts to the billing library's answer to acknowledging a purchase that PurchaseSyncTask has
 * already reported to the server. Each outcome is logged as an event on the subscription activity,
 * which is reached through task.listener.parent.activity.
 */
package tr.com.obbetec.invidyo.activity;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

import java.util.HashMap;

import app.api.InvidyoApi;
import tr.com.obbetec.invidyo.InvidyoApplication;

public final class AcknowledgeCallback implements AcknowledgePurchaseResponseListener {
    public final PurchaseSyncTask task;

    public AcknowledgeCallback(PurchaseSyncTask purchaseSyncTask) {
        this.task = purchaseSyncTask;
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // Response code 0 is the billing library's OK. Only then are the shared purchase cache
        // emptied and the pending purchase cleared, so a failed acknowledgement leaves both in
        // place.
        if (billingResult.getResponseCode() == 0) {
            InvidyoApplication.purchaseCache.clear();
            HashMap map = new HashMap();
            map.put("source", "SUBSCRIPTIONS_REFRESH");
            this.task.listener.parent.activity.trackEvent("AndroidPurchaseTransactionFinished", map);
            this.task.purchase.getPurchaseToken();
            InvidyoApplication.pendingPurchase = null;
            return;
        }
        HashMap map2 = new HashMap();
        map2.put("source", "SUBSCRIPTIONS_REFRESH");
        map2.put("FailReason", InvidyoApi.getBillingErrorName(billingResult.getResponseCode()));
        this.task.listener.parent.activity.trackEvent("AndroidPurchaseAcknowledgeFail", map2);
    }
}
