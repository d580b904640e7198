/*
 * Turns the answer to a subscription purchase query into a billing flow. On a 0 response it takes
 * the chosen product's first offer token. If the user already holds a different subscription, it
 * builds update parameters from that purchase's token; otherwise it builds a plain purchase. It
 * clears the shared purchaseCompleted flag before launching and logs the error name when the
 * launch does not return 0.
 */
package setup;

import android.text.TextUtils;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.google.common.collect.ImmutableList;

import app.api.InvidyoApi;

import java.util.HashMap;
import java.util.List;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.activity.BaseActivity;

/**
 * Runs after the tap's purchase query, builds the flow parameters from the chosen product details
 * and launches the flow. Used by the Plus onboarding page (through BuyClickListener) and by the
 * subscription screen.
 */
public final class PurchaseUpdateListener implements PurchasesResponseListener {

    /**
     * outer is null when the listener is built straight from an activity; only the first
     * constructor derives the activity through the onboarding chain.
     */
    public final BuyClickListener outer;
    public final ProductDetails productDetails;
    /**
     * The activity the flow is launched from and the events are tracked on.
     */
    public final BaseActivity activity;

    public PurchaseUpdateListener(BuyClickListener outer, ProductDetails productDetails) {
        this.outer = outer;
        this.productDetails = productDetails;
        this.activity = outer.updater.session.host.fragment.getBaseActivity();
    }

    public PurchaseUpdateListener(BaseActivity activity, ProductDetails productDetails) {
        this.outer = null;
        this.productDetails = productDetails;
        this.activity = activity;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
        // Nothing happens unless the response code is 0.
        if (result.getResponseCode() == 0) {
            ProductDetails details = this.productDetails;
            // Always uses the first offer of the chosen product; the flow parameters need its
            // token.
            String ap = details.getSubscriptionOfferDetails().get(0).getOfferToken();

            BillingFlowParams.ProductDetailsParams.Builder productParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
            productParamsBuilder.setProductDetails(details);
            productParamsBuilder.setOfferToken(ap);
            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(productParamsBuilder.build());

            String pid = details.getProductId();

            BillingFlowParams billingFlowParams ;
            // Only the first existing purchase is checked. When its first product differs from the
            // chosen one, its purchase token goes into the source info; if that value is empty,
            // IllegalArgumentException is thrown.
            if (purchases != null && purchases.size() > 0 && (!purchases.get(0).getProducts().get(0).equals(pid))) {
                pid = (String) purchases.get(0).getProducts().get(0);
                BillingFlowParams.Builder brr = BillingFlowParams.newBuilder();
                String st = ((Purchase) purchases.get(0)).getPurchaseToken();
                String external = null;
                // external stays null, so only whether the purchase token is empty decides between
                // building update parameters and throwing.
                boolean bKey = !TextUtils.isEmpty(st);
                boolean cKey = !TextUtils.isEmpty(external);
                if (bKey || cKey) {
                    if (bKey && cKey) {
                        throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                    }
                    BillingFlowParams.SubscriptionUpdateParams.Builder sourceSkuInfo = BillingFlowParams.SubscriptionUpdateParams.newBuilder();
                    sourceSkuInfo.setOldPurchaseToken(st);
                    sourceSkuInfo.setReplaceProrationMode(0);
                    // The update parameters carry the old purchase token, so the flow replaces the
                    // held subscription with the chosen one.
                    brr.setSubscriptionUpdateParams(sourceSkuInfo.build());
                    brr.setProductDetailsParamsList(productDetailsParamsList);
                    billingFlowParams = brr.build();
                } else {
                    throw new IllegalArgumentException("Old SKU purchase information(token/id) or original external transaction id must be provided.");
                }
            } else {
                if (purchases != null && purchases.size() > 0) {
                    purchases.get(0).getProducts().get(0).equals(pid);
                }
                // When there is no held subscription with a different product, the flow is a plain
                // purchase of the chosen product.
                BillingFlowParams.Builder setProductDetailsParamsList = BillingFlowParams.newBuilder();
                setProductDetailsParamsList.setProductDetailsParamsList(productDetailsParamsList);
                billingFlowParams = setProductDetailsParamsList.build();

            }
            this.activity.trackEvent("TryingPaymentForSubscription", null);

            // Reset before launching, so the onboarding page shows its completed state only if the
            // flag is set again after this point.
            InvidyoApplication.purchaseCompleted = false;
            BillingResult flowResult = InvidyoApplication.billingClient.launchBillingFlow(this.activity, billingFlowParams);
            // Only the launch result is checked here: 0 means the flow started, and any other code
            // is logged with its name from InvidyoApi.
            if (flowResult.getResponseCode() != 0) {
                HashMap<String, String> event2 = new HashMap<>();
                event2.put("FailReason", InvidyoApi.getBillingErrorName(flowResult.getResponseCode()));
                this.activity.trackEvent("AndroidPurchaseFailed", event2);
            }
        }
    }
}
