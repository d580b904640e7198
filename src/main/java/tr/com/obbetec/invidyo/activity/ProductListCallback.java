package tr.com.obbetec.invidyo.activity;

import java.util.ArrayList;
import java.util.HashMap;

import app.api.InvidyoApi;

public final class ProductListCallback implements m6.e_2 {
    public final BillingQueryTask task;

    public ProductListCallback(BillingQueryTask billingQueryTask) {
        this.task = billingQueryTask;
    }

    @Override
    public final void a(com.android.billingclient.api.c_2 billingResult, ArrayList arrayList) {
        // Code 0 sends the list on. The UI work goes through runOnUiThread because views may only
        // be touched on that thread.
        if (billingResult.a == 0) {
            this.task.parent.activity.trackEvent("GotSubscriptionProductListFromAndroid", null);
            this.task.parent.activity.runOnUiThread(new BillingPriceUpdater(this, arrayList));
            return;
        }
        HashMap map = new HashMap();
        map.put("FailReason", InvidyoApi.getBillingErrorName(billingResult.a));
        this.task.parent.activity.trackEvent("FailSubscriptionProductListFromAndroid", null);
        // Any other code still refreshes the purchase UI, so the screen does not wait on prices.
        InAppSubscriptionActivity.refreshPurchaseUi(this.task.parent.activity);
    }
}
