/*
 * Receives the result of the purchase query started by BuySubscriptionClickListener and launches
 * the Play Billing purchase flow for the chosen product's first subscription offer. If the user
 * already holds a subscription to a different product, the flow replaces that purchase using its
 * token. Otherwise the flow is a plain new purchase. Before launching, it logs an attempt event
 * and resets the application's purchaseCompleted flag. If the launch fails, it logs the billing
 * error's name.
 */
package app.ui;

import android.text.TextUtils;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.List;

import app.api.InvidyoApi;
import app.api.LoadException;
import tr.com.obbetec.invidyo.InvidyoApplication;

public final class PurchaseResultListener implements PurchasesResponseListener {
    public final BuySubscriptionClickListener subscribeListener;
    public final ProductDetails productDetails;

    public PurchaseResultListener(BuySubscriptionClickListener subscribeClickListener, ProductDetails productDetails) {
        this.subscribeListener = subscribeClickListener;
        this.productDetails = productDetails;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        final BillingResult billingResult2 = billingResult;
        final List<Purchase> list2 = list;

        // Code 0 is the billing client's OK response. If the query failed, no flow is started and
        // nothing is logged.
        if (billingResult2.getResponseCode() != 0) {
            return;
        }
        try {
            // Play Billing needs an offer token for each subscription product in the flow; the
            // first listed offer is used.
            String offerToken = this.productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
            BillingFlowParams.ProductDetailsParams.Builder productParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
            productParamsBuilder.setProductDetails(this.productDetails);
            productParamsBuilder.setOfferToken(offerToken);
            ImmutableList<BillingFlowParams.ProductDetailsParams> immutableList = ImmutableList.of(productParamsBuilder.build());
            final String productId = this.productDetails.getProductId();

            BillingFlowParams billingFlowParams;
            // an existing purchase of another product is replaced
            if (list2 != null && list2.size() > 0 && !((String) list2.get(0).getProducts().get(0)).equals(productId)) {
                String oldProductId = (String) list2.get(0).getProducts().get(0);
                BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder();
                String purchaseToken = list2.get(0).getPurchaseToken();
                // No external transaction id is passed, so hasExternalTransactionId is always
                // false. The first check below can never throw, and the second throws only when
                // the old purchase token is empty.
                boolean hasOldPurchase = !(TextUtils.isEmpty(purchaseToken) && TextUtils.isEmpty(null));
                boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
                if (hasOldPurchase && hasExternalTransactionId) {
                    throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                }
                if (!hasOldPurchase && !hasExternalTransactionId) {
                    throw new IllegalArgumentException("Old SKU purchase information(token/id) or original external transaction id must be provided.");
                }
                BillingFlowParams.SubscriptionUpdateParams.Builder updateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder();
                updateParams.setOldPurchaseToken(purchaseToken);
                updateParams.setReplaceProrationMode(0);
                flowParamsBuilder.setSubscriptionUpdateParams(updateParams.build());
                flowParamsBuilder.setProductDetailsParamsList(immutableList);
                billingFlowParams = flowParamsBuilder.build();
            } else {
                if (list2 != null && list2.size() > 0) {
                    ((String) list2.get(0).getProducts().get(0)).equals(productId);
                }
                BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder();
                flowParamsBuilder.setProductDetailsParamsList(immutableList);
                billingFlowParams = flowParamsBuilder.build();
            }
            SubscriptionStatusRunnable runnable = this.subscribeListener.runnable;
            runnable.holder.host.fragment.getInvidyoActivity().trackEvent("TryingPaymentForSubscription", null);
            // The flag is reset to false before every launch attempt, including one that then
            // fails to start.
            InvidyoApplication.purchaseCompleted = false;
            // launchBillingFlow needs an activity to show the billing screen. Its result only
            // reports whether the flow started, not whether the user paid.
            BillingResult billingResult3 = InvidyoApplication.billingClient.launchBillingFlow(this.subscribeListener.runnable.holder.host.fragment.getInvidyoActivity(), billingFlowParams);
            if (billingResult3.getResponseCode() != 0) {
                HashMap hashMap = new HashMap();
                // The numeric response code is turned into a readable name for the FailReason
                // property.
                hashMap.put("FailReason", InvidyoApi.getBillingErrorName(billingResult3.getResponseCode()));
                this.subscribeListener.runnable.holder.host.fragment.getInvidyoActivity().trackEvent("AndroidPurchaseFailed", hashMap);
            }
        } catch (LoadException ignored) {
        }
    }
}
