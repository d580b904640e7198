/*
 * Receives the billing client's product-details answer and hands follow-up work to the setup
 * activity's UI thread. Response code 0 logs a success event and posts ProductUiUpdater with the
 * returned list; any other code logs a failure event carrying the code's name and posts
 * ReloadRunnable. Any exception thrown here is swallowed.
 */
package setup;

import app.api.InvidyoApi;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SubscriptionListListener implements ProductDetailsResponseListener {

    /**
     * host gives the path to the fragment and its setup activity; the three lists are only stored
     * by this class.
     */
    public final PlusOnboardingFragment.LoadProductsTask host;
    public final List products;
    public final List pendingProducts;
    public final List skippedProducts;

    public SubscriptionListListener(final PlusOnboardingFragment.LoadProductsTask host, final ArrayList products, final ArrayList pendingProducts, final ArrayList skippedProducts) {
        this.host = host;
        this.products = products;
        this.pendingProducts = pendingProducts;
        this.skippedProducts = skippedProducts;
    }

    @Override
    public final void onProductDetailsResponse(final BillingResult billingResult, final List<ProductDetails> skuDetailsList) {
        try {
            // 0 is BillingClient.BillingResponseCode.OK.
            if (billingResult.getResponseCode() == 0) {
                this.host.fragment.getSetupActivity().trackEvent("GotSubscriptionProductListFromAndroid", (HashMap) null);
                this.host.fragment.getSetupActivity().runOnUiThread(new ProductUiUpdater(this, skuDetailsList));
            } else {
                HashMap params = new HashMap();
                String reason = InvidyoApi.getBillingErrorName(billingResult.getResponseCode());
                params.put("FailReason", reason);
                this.host.fragment.getSetupActivity().trackEvent("FailSubscriptionProductListFromAndroid", params);
                // On failure ReloadRunnable runs on the UI thread and calls the fragment's
                // openWatchCamera.
                this.host.fragment.getSetupActivity().runOnUiThread((Runnable) (new ReloadRunnable(this)));
            }
        } catch (Exception e) {
            ;
        }
    }

}
