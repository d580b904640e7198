package app.ui;

import android.view.View;

import java.util.HashMap;
import java.util.List;

import app.api.LoadException;
import app.model.MediaSource;
import app.model.Settings;
import billing.PurchaseQueryParams;
import tr.com.obbetec.invidyo.InvidyoApplication;

/**
 * Handles clicks on advert purchase buttons. It logs the click, queries owned subscriptions, and
 * passes them to PurchaseResultCallback.
 */
public final class AdvertPurchaseClickListener implements View.OnClickListener {

    public final SubscriptionStateRunnable runnable;

    public AdvertPurchaseClickListener(SubscriptionStateRunnable listener) {
        runnable = listener;
    }

    public void onClick(View v) {
        SubscriptionStateRunnable listener = runnable;

        try {
            HashMap properties = new HashMap();
            properties.put("advertType", listener.owner.parent.subtitle);
            if (listener.owner.parent.slider != null)
                properties.put("advertPage", listener.owner.parent.slider.getCurrentItem() + 1);

            // Logged even when billing is not ready.
            listener.owner.parent.fragment.getInvidyoActivity().trackEvent(listener.owner.parent.label + "AdvertPurchaseSubsClicked", properties);

            SubscriptionStateRunnable runnableCopy = listener;

            // Until billing is ready, a click does nothing beyond the event.
            if (!InvidyoApplication.billingReady) return;

            // Rebuilt on every click, so ids never accumulate across clicks.
            InvidyoApplication.subscriptionProductIds.clear();

            // preparing subscriptions for purchase
            for (MediaSource s : (List<Settings>) runnableCopy.owner.alternateProducts) {
                InvidyoApplication.subscriptionProductIds.add(s.category);
            }

            // Set by SubscriptionStateRunnable, which attaches this listener only when it is
            // non-null.
            final com.android.billingclient.api.d_2 product = runnableCopy.owner.products.get(0).purchase;

            final com.android.billingclient.api.a_2 bma = InvidyoApplication.billingClient;

            PurchaseQueryParams.Builder params = new PurchaseQueryParams.Builder();
            // Restricts the query to subscription purchases.
            params.productType = "subs";
            PurchaseQueryParams queryParams = params.build();

            PurchaseResultCallback ldt = new PurchaseResultCallback(AdvertPurchaseClickListener.this, product);

            bma.e(queryParams, ldt);

        } catch (final LoadException exj) {

        }
    }
}
