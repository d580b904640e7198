/*
 * Handles the billing library's product-details reply for a fragment's subscription advert. On
 * response code 0, it tracks the success and hands the returned product list, as given, to a state
 * runnable on the UI thread. On any other code, it tracks the failure and attaches subscribe click
 * handlers to the advert's purchase button and, if an alternate advert exists, to that advert's
 * purchase button too. The failure branch still makes the buttons work when no product details are
 * available. Exceptions are swallowed.
 */
package app.ui;

import android.view.View;

import app.api.InvidyoApi;
import app.model.Subscription;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import tr.com.obbetec.invidyo.R;

public final class SubscriptionProductsListener implements ProductDetailsResponseListener {
    public final BaseFragment.SubscriptionCheckTask parent;
    /**
     * Kept as given together with the alternate list, presumably for the click listeners and
     * runnable that receive this object.
     */
    public final List<Subscription> products;
    public final List alternateProducts;

    public SubscriptionProductsListener(BaseFragment.SubscriptionCheckTask parent, ArrayList products, ArrayList alternateProducts) {
        this.parent = parent;
        this.products = products;
        this.alternateProducts = alternateProducts;
    }

    @Override
    public final void onProductDetailsResponse(BillingResult result, List<ProductDetails> productList) {
        try {
            if (result.getResponseCode() == 0) {
                parent.fragment.getInvidyoActivity().trackEvent("GotSubscriptionProductListFromAndroid", null);
                parent.fragment.getInvidyoActivity().runOnUiThread(new SubscriptionStateRunnable(this, productList));
            } else {
                new HashMap<>().put("FailReason", InvidyoApi.getBillingErrorName(result.getResponseCode()));
                parent.fragment.getInvidyoActivity().trackEvent("FailSubscriptionProductListFromAndroid", null);
                parent.advertView.findViewById(R.id.purchase_advert_subscription).setOnClickListener(new SubscribeClickListener(this));
                View alternateView = this.parent.alternateAdvertView;
                // The alternate advert is optional, and its button is wired only when that view
                // exists.
                if (alternateView != null) {
                    alternateView.findViewById(R.id.purchase_alternate_advert_subscription).setOnClickListener(new OpenSubscriptionClickListener(this));
                }
            }
        } catch (Exception e) {
        }
    }
}
