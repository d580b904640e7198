package tr.com.obbetec.invidyo.activity;

import java.util.HashMap;

import app.api.InvidyoApi;
import tr.com.obbetec.invidyo.InvidyoApplication;

/**
 * Handles the acknowledge reply for one synced purchase.
 */
public final class AcknowledgeCallback implements m6.b_2 {
    public final PurchaseSyncTask task;

    public AcknowledgeCallback(PurchaseSyncTask purchaseSyncTask) {
        this.task = purchaseSyncTask;
    }

    @Override
    public final void a(com.android.billingclient.api.c_2 billingResult) {
        // Only code 0 clears purchaseCache and pendingPurchase. On failure both are left as they
        // were, and the reason is logged.
        if (billingResult.a == 0) {
            InvidyoApplication.purchaseCache.clear();
            HashMap map = new HashMap();
            map.put("source", "SUBSCRIPTIONS_REFRESH");
            this.task.listener.parent.activity.trackEvent("AndroidPurchaseTransactionFinished", map);
            this.task.purchase.c();
            InvidyoApplication.pendingPurchase = null;
            return;
        }
        HashMap map2 = new HashMap();
        map2.put("source", "SUBSCRIPTIONS_REFRESH");
        map2.put("FailReason", InvidyoApi.getBillingErrorName(billingResult.a));
        this.task.listener.parent.activity.trackEvent("AndroidPurchaseAcknowledgeFail", map2);
    }
}
