package setup;

import android.view.View;

import app.model.Settings;
import app.model.Subscription;

import billing.query.ProductQueryBuilder;

import java.util.List;

import tr.com.obbetec.invidyo.InvidyoApplication;

public final class BuyClickListener implements View.OnClickListener {

    public final ProductUiUpdater updater;

    public BuyClickListener(ProductUiUpdater updater) {
        this.updater = updater;
    }

    /**
     * Records the tap even when billing is not ready; in that case nothing else happens.
     */
    public void onClick(View v) {
        this.updater.session.host.fragment.getBaseActivity().trackEvent("TrySubscriptionViewBuySubscriptionClicked", null);

        if (InvidyoApplication.billingReady) {
            // Cleared first, so ids from earlier taps do not accumulate.
            InvidyoApplication.purchasePlanIds.clear();
            for (Settings ss : (List<Settings>) this.updater.session.pendingProducts) {
                InvidyoApplication.purchasePlanIds.add(ss.planId);
            }
            com.android.billingclient.api.d_2 productDetails = ((Subscription) this.updater.session.products.get(0)).purchase;
            ProductQueryBuilder queryBuilder = new ProductQueryBuilder();
            queryBuilder.productType = "subs";
            InvidyoApplication.billingClient.e(queryBuilder.build(), new PurchaseUpdateListener(this, productDetails));
        }
    }
}
