package tr.com.obbetec.invidyo.activity;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;

import java.util.HashMap;

import app.api.InvidyoApi;
import tr.com.obbetec.invidyo.InvidyoApplication;

/**
 * Sends one purchase to the server and acknowledges it with the billing client only after the
 * server accepts it.
 */
public final class PurchaseSyncTask implements Runnable {
    public final PurchaseResultListener listener;
    public final Purchase purchase;

    public PurchaseSyncTask(PurchaseResultListener purchaseResultListener, Purchase purchase) {
        this.listener = purchaseResultListener;
        this.purchase = purchase;
    }

    @Override
    public final void run() {
        try {
            // The flag is set for this run only. The finally block clears it even when the request
            // throws.
            InvidyoApplication.purchaseSyncInProgress = Boolean.TRUE;
            HashMap map = new HashMap();
            map.put("source", "SUBSCRIPTIONS_REFRESH");
            this.listener.parent.activity.trackEvent("AndroidPurchasedSendingToInvidyo", map);
            String serialsJson = this.listener.parent.activity.buildSerialsJson();
            String productId = (String) this.purchase.a().get(0);
            String purchaseToken = this.purchase.c();
            String orderId = this.purchase.c.optString("orderId");
            // An empty orderId is sent as null.
            if (InvidyoApi.purchaseSubscription(serialsJson, productId, purchaseToken, TextUtils.isEmpty(orderId) ? null : orderId)) {
                HashMap map2 = new HashMap();
                map2.put("source", "SUBSCRIPTIONS_REFRESH");
                this.listener.parent.activity.trackEvent("AndroidPurchaseReplyFromInvidyo", map2);
                this.purchase.c();
                m6.a_2.a_3 purchaseParamsBuilder = new m6.a_2.a_3();
                purchaseParamsBuilder.a = this.purchase.c();
                InvidyoApplication.billingClient.a(purchaseParamsBuilder.a(), new AcknowledgeCallback(this));
            } else {
                HashMap map3 = new HashMap();
                map3.put("source", "SUBSCRIPTIONS_REFRESH");
                // The payload and token are logged as far as they can be read. A failure while
                // reading them still lets the event be tracked.
                try {
                    map3.put("payload", this.listener.parent.activity.buildSerialsJson());
                    map3.put("token", this.purchase.c());
                } catch (Exception e) {
                }
                this.listener.parent.activity.trackEvent("PurchaseInvidyoRequestUnsuccessful", map3);
            }
        } finally {
            InvidyoApplication.purchaseSyncInProgress = Boolean.FALSE;
        }
    }
}
