/*
 * Handles a tap on an advert's purchase button. It records an analytics event with the advert type
 * and 1-based page, then rebuilds the application-wide subscription product id list from the
 * owner's alternate products. Finally it queries existing subscription purchases asynchronously
 * and hands the first product's details to PurchaseResultCallback, which opens the billing flow.
 */
package app.ui;

import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.HashMap;
import java.util.List;

import app.api.LoadException;
import app.model.MediaSource;
import app.model.Settings;
import tr.com.obbetec.invidyo.InvidyoApplication;

public final class AdvertPurchaseClickListener implements View.OnClickListener {

    /**
     * Gives access to the owner chain used for tracking and to the product lists.
     * SubscriptionStateRunnable attaches this listener only after products.get(0).purchase was
     * matched, so that purchase is non-null for clicks from there.
     */
    public final SubscriptionStateRunnable runnable;

    public AdvertPurchaseClickListener(SubscriptionStateRunnable listener) {
        runnable = listener;
    }

    public void onClick(View v) {
        SubscriptionStateRunnable listener = runnable;

        try {
            HashMap properties = new HashMap();
            properties.put("advertType", listener.owner.parent.subtitle);
            // getCurrentItem() is zero-based, so the first slide is reported as advertPage 1.
            if (listener.owner.parent.slider != null)
                properties.put("advertPage", listener.owner.parent.slider.getCurrentItem() + 1);

            listener.owner.parent.fragment.getInvidyoActivity().trackEvent(listener.owner.parent.label + "AdvertPurchaseSubsClicked", properties);

            SubscriptionStateRunnable runnableCopy = listener;

            // The event is tracked before this check, so clicks are counted even when billing is
            // disabled.
            if (!InvidyoApplication.billingEnabled) return;

            // Cleared first so ids from an earlier click do not linger. Each alternate product
            // then adds its category, and a repeated category is added once per occurrence.
            InvidyoApplication.subscriptionProductIds.clear();

            // preparing subscriptions for purchase
            for (MediaSource s : (List<Settings>) runnableCopy.owner.alternateProducts) {
                InvidyoApplication.subscriptionProductIds.add(s.category);
            }

            final ProductDetails product = runnableCopy.owner.products.get(0).purchase;

            final BillingClient bma = InvidyoApplication.billingClient;

            QueryPurchasesParams.Builder params = QueryPurchasesParams.newBuilder();
            params.setProductType("subs");
            QueryPurchasesParams queryParams = params.build();

            // The callback keeps this listener so it can reach the fragment's activity for
            // tracking and for launching the billing flow.
            PurchaseResultCallback ldt = new PurchaseResultCallback(AdvertPurchaseClickListener.this, product);

            bma.queryPurchasesAsync(queryParams, ldt);

        } catch (final LoadException exj) {

        }
    }
}
