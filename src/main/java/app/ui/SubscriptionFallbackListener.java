/*
 * Handles the billing library's product-details reply for the live-view subscription prompt.
 * Response code 0 counts as success: it is tracked as an event, and a copy of the returned product
 * list is passed to a status runnable on the UI thread. Any other code is tracked as a failure and
 * posts an onboarding-state runnable instead. Exceptions thrown anywhere in the callback are
 * swallowed.
 */
package app.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.api.InvidyoApi;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

public final class SubscriptionFallbackListener implements ProductDetailsResponseListener {
    public final LiveViewFragment.ProductQueryTask host;
    public final List products;
    /**
     * Both product lists are stored as given and are not read by this class itself.
     */
    public final List alternateProducts;

    public SubscriptionFallbackListener(LiveViewFragment.ProductQueryTask host, ArrayList products, ArrayList alternateProducts) {
        this.host = host;
        this.products = products;
        this.alternateProducts = alternateProducts;
    }

    @Override
    public final void onProductDetailsResponse(BillingResult result, List<ProductDetails> productList) {
        try {
            if (result.getResponseCode() == 0) {
                host.owner.getInvidyoActivity().trackEvent("GotSubscriptionProductListFromAndroid", null);
                // Copies the reply into a new ArrayList, so the runnable keeps its own list rather
                // than the one the billing library passed in.
                host.owner.getActivity().runOnUiThread(new SubscriptionStatusRunnable(this, new ArrayList(productList)));
            } else {
                new HashMap<>().put("FailReason", InvidyoApi.getBillingErrorName(result.getResponseCode()));
                host.owner.getInvidyoActivity().trackEvent("FailSubscriptionProductListFromAndroid", null);
                host.owner.getHostActivity().runOnUiThread(new OnboardingStateRunnable(this));
            }
        } catch (Exception e) {
        }
    }
}
