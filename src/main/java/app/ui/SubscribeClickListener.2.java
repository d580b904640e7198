package app.ui;

import android.view.View;

import java.util.Iterator;

import app.api.LoadException;
import app.model.Settings;
import app.model.Subscription;
import billing.query.ProductQueryBuilder;
import tr.com.obbetec.invidyo.InvidyoApplication;

/**
 * Starts a purchase. It logs the click, stops if billing is disabled, records the alternate
 * products' categories, then queries existing "subs" purchases. The flow continues in
 * PurchaseResultListener with the first product's details.
 */
public final class SubscribeClickListener implements View.OnClickListener {

    public final SubscriptionStatusRunnable runnable;

    public SubscribeClickListener(SubscriptionStatusRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(View view) {
        try {
            SubscriptionFallbackListener holder = this.runnable.holder;
            // The click is logged before the billing check, so it is counted even when billing is
            // disabled.
            holder.host.fragment.getInvidyoActivity().trackEvent(this.runnable.holder.host.showTrial ? "TrySubscriptionViewBuySubscriptionClicked" : "LiveViewTrailBarClicked", null);
            if (!InvidyoApplication.billingEnabled) {
                return;
            }
            // Cleared before refilling, so categories from an earlier click never remain.
            InvidyoApplication.cameraCategories.clear();
            Iterator iterator = holder.alternateProducts.iterator();
            while (iterator.hasNext()) {
                Settings settings = (Settings) iterator.next();
                InvidyoApplication.cameraCategories.add(settings.category);
            }
            com.android.billingclient.api.d_2 productDetails = ((Subscription) holder.products.get(0)).purchase;
            com.android.billingclient.api.a_2 billingClient = InvidyoApplication.billingClient;
            ProductQueryBuilder builder = new ProductQueryBuilder();
            builder.productType = "subs";
            billingClient.e(builder.build(), new PurchaseResultListener(this, productDetails));
        } catch (LoadException ignored) {
        }
    }
}
