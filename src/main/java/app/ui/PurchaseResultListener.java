package app.ui;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;

import java.util.HashMap;
import java.util.List;

import app.api.InvidyoApi;
import app.api.LoadException;
import billing.PurchaseListener;
import tr.com.obbetec.invidyo.InvidyoApplication;

/**
 * Receives the existing subscription purchases, then builds and launches the billing flow for
 * productDetails.
 */
public final class PurchaseResultListener implements PurchaseListener {
    public final SubscribeClickListener subscribeListener;
    public final com.android.billingclient.api.d_2 productDetails;

    public PurchaseResultListener(SubscribeClickListener subscribeClickListener, com.android.billingclient.api.d_2 productDetails) {
        this.subscribeListener = subscribeClickListener;
        this.productDetails = productDetails;
    }

    @Override
    public void onPurchasesUpdated(com.android.billingclient.api.c_2 billingResult, List<Purchase> list) {
        final com.android.billingclient.api.c_2 billingResult2 = billingResult;
        final List<Purchase> list2 = list;

        // A non-zero response code ends the handling without starting any flow.
        if (billingResult2.a != 0) {
            return;
        }
        try {
            // Always uses the first offer's token, so at least one offer must be present.
            String offerToken = ((com.android.billingclient.api.d_2.d_3) this.productDetails.h.get(0)).a;
            com.android.billingclient.api.b_2.b_3.a_2 productParamsBuilder = new com.android.billingclient.api.b_2.b_3.a_2();
            productParamsBuilder.b(this.productDetails);
            productParamsBuilder.b = offerToken;
            com.google.common.collect.m0_2 immutableList = com.google.common.collect.t_2.I(productParamsBuilder.a());
            final String productId = this.productDetails.c;

            com.android.billingclient.api.b_2 billingFlowParams;
            // an existing purchase of another product is replaced
            if (list2 != null && list2.size() > 0 && !((String) list2.get(0).a().get(0)).equals(productId)) {
                // Only the first purchase and its first product id are compared. A different id
                // makes this flow replace that purchase, identified by its token.
                String oldProductId = (String) list2.get(0).a().get(0);
                com.android.billingclient.api.b_2.a_2 flowParamsBuilder = new com.android.billingclient.api.b_2.a_2();
                String purchaseToken = list2.get(0).c();
                // TextUtils.isEmpty(null) is true, so hasOldPurchase means only "token is
                // non-empty" and hasExternalTransactionId is always false. Only the second check
                // can throw, and it does so when the token is empty.
                boolean hasOldPurchase = !(TextUtils.isEmpty(purchaseToken) && TextUtils.isEmpty(null));
                boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
                if (hasOldPurchase && hasExternalTransactionId) {
                    throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                }
                if (!hasOldPurchase && !hasExternalTransactionId) {
                    throw new IllegalArgumentException("Old SKU purchase information(token/id) or original external transaction id must be provided.");
                }
                com.android.billingclient.api.b_2.c_2 updateParams = new com.android.billingclient.api.b_2.c_2();
                updateParams.a = purchaseToken;
                updateParams.c = 0;
                updateParams.d = 0;
                updateParams.b = null;
                flowParamsBuilder.c(updateParams);
                flowParamsBuilder.b(immutableList);
                billingFlowParams = flowParamsBuilder.a();
            } else {
                if (list2 != null && list2.size() > 0) {
                    ((String) list2.get(0).a().get(0)).equals(productId);
                }
                com.android.billingclient.api.b_2.a_2 flowParamsBuilder = new com.android.billingclient.api.b_2.a_2();
                flowParamsBuilder.b(immutableList);
                billingFlowParams = flowParamsBuilder.a();
            }
            SubscriptionStatusRunnable runnable = this.subscribeListener.runnable;
            runnable.holder.host.fragment.getInvidyoActivity().trackEvent("TryingPaymentForSubscription", null);
            InvidyoApplication.purchaseInProgress = false;
            com.android.billingclient.api.c_2 billingResult3 = InvidyoApplication.billingClient.c(this.subscribeListener.runnable.holder.host.fragment.getInvidyoActivity(), billingFlowParams);
            // A failed launch is logged with a readable reason from getBillingErrorName. No retry
            // is made.
            if (billingResult3.a != 0) {
                HashMap hashMap = new HashMap();
                hashMap.put("FailReason", InvidyoApi.getBillingErrorName(billingResult3.a));
                this.subscribeListener.runnable.holder.host.fragment.getInvidyoActivity().trackEvent("AndroidPurchaseFailed", hashMap);
            }
        } catch (LoadException ignored) {
        }
    }
}
