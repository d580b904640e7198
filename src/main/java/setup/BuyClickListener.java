/*
 * Handles the buy tap on the onboarding page. It logs a tracking event and, only while billing is
 * enabled, refills the shared purchasePlanIds list from the session's pending entries. It then
 * queries the user's existing subscription purchases and passes the answer, with the first
 * product's details, to PurchaseUpdateListener, which launches the flow.
 */
package setup;

import android.view.View;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryPurchasesParams;

import app.model.Settings;
import app.model.Subscription;

import java.util.List;

import tr.com.obbetec.invidyo.InvidyoApplication;

public final class BuyClickListener implements View.OnClickListener {

    public final ProductUiUpdater updater;

    public BuyClickListener(ProductUiUpdater updater) {
        this.updater = updater;
    }

    public void onClick(View v) {
        this.updater.session.host.fragment.getBaseActivity().trackEvent("TrySubscriptionViewBuySubscriptionClicked", null);

        if (InvidyoApplication.billingEnabled) {
            // Cleared first so that ids from an earlier tap do not pile up in the shared static
            // list.
            InvidyoApplication.purchasePlanIds.clear();
            for (Settings ss : (List<Settings>) this.updater.session.pendingProducts) {
                InvidyoApplication.purchasePlanIds.add(ss.language2);
            }
            ProductDetails productDetails = ((Subscription) this.updater.session.products.get(0)).purchase;
            QueryPurchasesParams.Builder queryBuilder = QueryPurchasesParams.newBuilder();
            queryBuilder.setProductType("subs");
            InvidyoApplication.billingClient.queryPurchasesAsync(queryBuilder.build(), new PurchaseUpdateListener(this, productDetails));
        }
    }
}
