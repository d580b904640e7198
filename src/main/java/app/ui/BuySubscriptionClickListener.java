/*
 * Handles a tap on the onboarding subscribe button by logging the tap. When billing is enabled, it
 * also rebuilds the application-wide product id list and asks the billing client for the user's
 * current subscription purchases. The answer goes to PurchaseResultListener along with the first
 * product's details, and that listener starts the purchase flow.
 */
package app.ui;

import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Iterator;

import app.api.LoadException;
import app.model.Settings;
import app.model.Subscription;
import tr.com.obbetec.invidyo.InvidyoApplication;

public final class BuySubscriptionClickListener implements View.OnClickListener {

    public final SubscriptionStatusRunnable runnable;

    public BuySubscriptionClickListener(SubscriptionStatusRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(View view) {
        try {
            SubscriptionFallbackListener holder = this.runnable.holder;
            // The event name depends on the host task's showTrial flag.
            holder.host.fragment.getInvidyoActivity().trackEvent(this.runnable.holder.host.showTrial ? "TrySubscriptionViewBuySubscriptionClicked" : "LiveViewTrailBarClicked", null);
            // With billing disabled, the tap only produces the analytics event above.
            if (!InvidyoApplication.billingEnabled) {
                return;
            }
            // The shared id list is cleared and refilled with one category per alternate product,
            // so ids from an earlier tap do not remain.
            InvidyoApplication.subscriptionProductIds.clear();
            Iterator iterator = holder.alternateProducts.iterator();
            while (iterator.hasNext()) {
                Settings settings = (Settings) iterator.next();
                InvidyoApplication.subscriptionProductIds.add(settings.category);
            }
            // Only the first product is offered. SubscriptionStatusRunnable installs this listener
            // only after that product's purchase details have been set.
            ProductDetails productDetails = ((Subscription) holder.products.get(0)).purchase;
            BillingClient billingClient = InvidyoApplication.billingClient;
            QueryPurchasesParams.Builder builder = QueryPurchasesParams.newBuilder();
            // "subs" limits the query to subscription purchases.
            builder.setProductType("subs");
            billingClient.queryPurchasesAsync(builder.build(), new PurchaseResultListener(this, productDetails));
        } catch (LoadException ignored) {
        }
    }
}
