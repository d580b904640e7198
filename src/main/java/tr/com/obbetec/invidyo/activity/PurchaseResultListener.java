package tr.com.obbetec.invidyo.activity;

import com.android.billingclient.api.Purchase;

import java.util.Iterator;
import java.util.List;

import app.api.InvidyoApi;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

public final class PurchaseResultListener implements m6.f_2 {
    public final InAppSubscriptionActivity.SubscriptionLoadTask parent;

    public PurchaseResultListener(InAppSubscriptionActivity.SubscriptionLoadTask subscriptionLoadTask) {
        this.parent = subscriptionLoadTask;
    }

    @Override
    public final void a(com.android.billingclient.api.c_2 billingResult, List<Purchase> list) {
        // Purchases are read only for result code 0; a null list is ignored.
        if (billingResult.a == 0) {
            if (list == null) {
                return;
            }
            list.size();
            Iterator<Purchase> it = list.iterator();
            while (it.hasNext()) {
                Purchase purchase = it.next();
                purchase.b();
                InvidyoApi.Companion companion = InvidyoApi.Companion;
                purchase.c();
                String productId = (String) purchase.a().get(0);
                String serialsJson = this.parent.activity.buildSerialsJson();
                // Unacknowledged purchases are sent to the server unless a sync is already running
                if (serialsJson != null && !serialsJson.trim().equals("") && purchase.b() == 1 && !purchase.c.optBoolean("acknowledged", true)) {
                    // A purchase found while a sync is running is skipped, not queued. It is
                    // picked up on a later listing.
                    if (InvidyoApplication.purchaseSyncInProgress) {
                        continue;
                    }
                    BaseActivity.mainHandler.post(new PurchaseSyncTask(this, purchase));
                    continue;
                }
                // Purchases that went to sync never reach this check. With several matches, skuId
                // ends as the last one in list order.
                if (purchase.c.optBoolean("acknowledged", true) && purchase.c.optBoolean("autoRenewing")) {
                    this.parent.activity.skuId = (String) purchase.a().get(0);
                    this.parent.activity.findViewById(R.ResourceIds.manage_subscription).setVisibility(0);
                }
            }
        }
    }
}
