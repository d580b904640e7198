/*
 * Walks the purchases returned by a billing purchase query for SubscriptionLoadTask. A purchased
 * but unacknowledged purchase is posted to the main handler as a PurchaseSyncTask, but only when
 * the activity has serials to send and no sync is running. A purchase that is acknowledged and
 * auto-renewing records its first product id in skuId and makes the manage-subscription button
 * visible.
 */
package tr.com.obbetec.invidyo.activity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.Iterator;
import java.util.List;

import app.api.InvidyoApi;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

public final class PurchaseResultListener implements PurchasesResponseListener {
    public final InAppSubscriptionActivity.SubscriptionLoadTask parent;

    public PurchaseResultListener(InAppSubscriptionActivity.SubscriptionLoadTask subscriptionLoadTask) {
        this.parent = subscriptionLoadTask;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        // Nothing happens unless the query returned OK (code 0) with a non-null list.
        if (billingResult.getResponseCode() == 0) {
            if (list == null) {
                return;
            }
            list.size();
            Iterator<Purchase> it = list.iterator();
            while (it.hasNext()) {
                Purchase purchase = it.next();
                purchase.getPurchaseState();
                purchase.getPurchaseToken();
                String productId = (String) purchase.getProducts().get(0);
                // The serials string is rebuilt for each purchase. If it is null or blank, or the
                // state is not 1 (the billing library's PURCHASED), the purchase skips the sync
                // and goes on to the acknowledged check.
                String serialsJson = this.parent.activity.buildSerialsJson();
                // Unacknowledged purchases are sent to the server unless a sync is already running
                if (serialsJson != null && !serialsJson.trim().equals("") && purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
                    // PurchaseSyncTask sets this flag while its run is executing. A purchase
                    // skipped here is not queued, so it is only picked up by a later query.
                    if (InvidyoApplication.purchaseSyncInProgress) {
                        continue;
                    }
                    BaseActivity.mainHandler.post(new PurchaseSyncTask(this, purchase));
                    continue;
                }
                if (purchase.isAcknowledged() && purchase.isAutoRenewing()) {
                    this.parent.activity.skuId = (String) purchase.getProducts().get(0);
                    this.parent.activity.findViewById(R.id.manage_subscription).setVisibility(0);
                }
            }
        }
    }
}
