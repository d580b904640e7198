/*
 * Receives the result of the subscription purchase query started by AdvertPurchaseClickListener
 * and launches the billing flow for the chosen product. If the user's first existing subscription
 * is for a different product, the flow is built as a subscription update that replaces it by its
 * purchase token. Otherwise a plain purchase flow is built. The attempt is tracked before launch,
 * and a launch returning a non-zero code is tracked with a named fail reason.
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

public final class PurchaseResultCallback implements PurchasesResponseListener {

    public final ProductDetails productDetails;
    public final AdvertPurchaseClickListener clickListener;

    public PurchaseResultCallback(AdvertPurchaseClickListener listener, ProductDetails detail) {
        clickListener = listener;
        productDetails = detail;
    }


    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        final BillingFlowParams flowParams;

        // Only a query result code of 0 leads anywhere; any other code ends the callback without
        // launching or tracking.
        if (billingResult.getResponseCode() == 0) {
            String offerToken =
                    productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
            BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
            productDetailsParamsBuilder.setProductDetails(productDetails);
            productDetailsParamsBuilder.setOfferToken(offerToken);

            final ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(productDetailsParamsBuilder.build());
            String productSku = productDetails.getProductId();

            // Only the first purchase and its first product id are compared. With purchases [A]
            // and target B, this branch replaces A; an empty list, a null list or [B] takes the
            // plain flow below.
            if (purchases != null && purchases.size() > 0 && !((String) purchases.get(0).getProducts().get(0)).equals(productSku)) {

                String oldProductSku = (String) purchases.get(0).getProducts().get(0);
                BillingFlowParams.Builder baseSkuDetailsParamsBuilder = BillingFlowParams.newBuilder();
                String purchaseToken = purchases.get(0).getPurchaseToken();
                boolean isTokenSet = !TextUtils.isEmpty(purchaseToken);
                // TextUtils.isEmpty(null) is true, so this flag is always false. The first check
                // therefore cannot fire, and an empty purchase token reaches the second throw,
                // which sits outside the try below and leaves the callback.
                boolean isSkuDetailsSet = !TextUtils.isEmpty(null);
                if (isTokenSet && isSkuDetailsSet) {
                    throw new IllegalArgumentException(
                            "Please provide Old SKU purchase information(token/id) or original external"
                                    + " transaction id, not both.");
                } else if (!isTokenSet && !isSkuDetailsSet) {
                    throw new IllegalArgumentException(
                            "Old SKU purchase information(token/id) or original external transaction id"
                                    + " must be provided.");
                }
                BillingFlowParams.SubscriptionUpdateParams.Builder subscriptionUpdateParamsBuilder = BillingFlowParams.SubscriptionUpdateParams.newBuilder();
                subscriptionUpdateParamsBuilder.setOldPurchaseToken(purchaseToken);
                subscriptionUpdateParamsBuilder.setReplaceProrationMode(0);
                baseSkuDetailsParamsBuilder.setSubscriptionUpdateParams(subscriptionUpdateParamsBuilder.build());

                baseSkuDetailsParamsBuilder.setProductDetailsParamsList(productDetailsParamsList);
                flowParams = baseSkuDetailsParamsBuilder.build();

            } else {
                if (purchases != null && purchases.size() > 0) {
                    ((String) purchases.get(0).getProducts().get(0)).equals(productSku);
                }
                BillingFlowParams.Builder baseSkuDetailsParamsBuilder =
                        BillingFlowParams.newBuilder();
                baseSkuDetailsParamsBuilder.setProductDetailsParamsList(productDetailsParamsList);
                flowParams = baseSkuDetailsParamsBuilder.build();
            }

            AdvertPurchaseClickListener outerListener = clickListener;

            try {

                outerListener.runnable.owner.parent.fragment.getInvidyoActivity().trackEvent("TryingPaymentForSubscription", null);
                // The flag is cleared before every launch attempt, including attempts whose launch
                // then returns a non-zero code.
                InvidyoApplication.purchaseCompleted = false;


                BillingResult pr = InvidyoApplication.billingClient.launchBillingFlow(outerListener.runnable.owner.parent.fragment.getInvidyoActivity(), flowParams);
                // Only the immediate launch result is checked here. A non-zero code is logged
                // under the name InvidyoApi.getBillingErrorName gives it.
                if (pr.getResponseCode() != 0) {
                    HashMap properties = new HashMap();
                    properties.put("FailReason", InvidyoApi.getBillingErrorName(pr.getResponseCode()));
                    outerListener.runnable.owner.parent.fragment.getInvidyoActivity().trackEvent("AndroidPurchaseFailed", properties);
                }

            } catch (final LoadException exj) {

            }
        }

    }
}
