/*
 * Sends one purchase to the server and, once the server accepts it, acknowledges it with the
 * shared billing client. AcknowledgeCallback then handles the billing reply. Each step is logged
 * as an event with source SUBSCRIPTIONS_REFRESH. The shared purchaseSyncInProgress flag is true
 * while run executes, which makes PurchaseResultListener skip new syncs. The flag is cleared when
 * run returns, which is before the asynchronous acknowledgement reply arrives.
 */
package tr.com.obbetec.invidyo.activity;

import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.Purchase;

import java.util.HashMap;

import app.api.InvidyoApi;
import tr.com.obbetec.invidyo.InvidyoApplication;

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
            // The flag is set before any work and cleared in finally, so an exception from the
            // server call or the billing client still resets it.
            InvidyoApplication.purchaseSyncInProgress = Boolean.TRUE;
            HashMap map = new HashMap();
            map.put("source", "SUBSCRIPTIONS_REFRESH");
            this.listener.parent.activity.trackEvent("AndroidPurchasedSendingToInvidyo", map);
            String serialsJson = this.listener.parent.activity.buildSerialsJson();
            String productId = (String) this.purchase.getProducts().get(0);
            String purchaseToken = this.purchase.getPurchaseToken();
            String orderId = this.purchase.getOrderId();
            // An empty or null order id is passed as null. A true result from purchaseSubscription
            // counts as acceptance, and only then is the purchase acknowledged.
            if (InvidyoApi.purchaseSubscription(serialsJson, productId, purchaseToken, TextUtils.isEmpty(orderId) ? null : orderId)) {
                HashMap map2 = new HashMap();
                map2.put("source", "SUBSCRIPTIONS_REFRESH");
                this.listener.parent.activity.trackEvent("AndroidPurchaseReplyFromInvidyo", map2);
                this.purchase.getPurchaseToken();
                AcknowledgePurchaseParams.Builder purchaseParamsBuilder = AcknowledgePurchaseParams.newBuilder();
                purchaseParamsBuilder.setPurchaseToken(this.purchase.getPurchaseToken());
                InvidyoApplication.billingClient.acknowledgePurchase(purchaseParamsBuilder.build(), new AcknowledgeCallback(this));
            } else {
                HashMap map3 = new HashMap();
                map3.put("source", "SUBSCRIPTIONS_REFRESH");
                // The failure event is sent even if building its payload throws. The map then
                // holds only the entries added before the exception.
                try {
                    map3.put("payload", this.listener.parent.activity.buildSerialsJson());
                    map3.put("token", this.purchase.getPurchaseToken());
                } catch (Exception e) {
                }
                this.listener.parent.activity.trackEvent("PurchaseInvidyoRequestUnsuccessful", map3);
            }
        } finally {
            InvidyoApplication.purchaseSyncInProgress = Boolean.FALSE;
        }
    }
}
