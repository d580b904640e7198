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
 * Receives existing subscription purchases and launches the billing flow for productDetails. If a
 * different product is already owned, the flow is set up as a subscription replacement.
 */
public final class PurchaseResultCallback implements PurchaseListener {

    public final com.android.billingclient.api.d_2 productDetails;
    public final AdvertPurchaseClickListener clickListener;

    public PurchaseResultCallback(AdvertPurchaseClickListener listener, com.android.billingclient.api.d_2 detail) {
        clickListener = listener;
        productDetails = detail;
    }


    @Override
    public void onPurchasesResponse(com.android.billingclient.api.c_2 billingResult, List<Purchase> purchases) {
        final com.android.billingclient.api.b_2 flowParams;

        // A response code of 0 is success. Any other result does nothing.
        if (billingResult.a == 0) {
            try {
                // Uses the first offer. An empty offer list throws here.
                String offerToken =
                        ((com.android.billingclient.api.d_2.d_3) productDetails.h.get(0)).a;
                com.android.billingclient.api.b_2.b_3.a_2 productDetailsParamsBuilder = new com.android.billingclient.api.b_2.b_3.a_2();
                productDetailsParamsBuilder.b(productDetails);
                productDetailsParamsBuilder.b = offerToken;

                final com.google.common.collect.m0_2 productDetailsParamsList = com.google.common.collect.t_2.I(productDetailsParamsBuilder.a());
                String productSku = productDetails.c;

                // Only the first existing purchase and its first product id are compared. A
                // matching id takes the plain purchase path.
                if (purchases != null && purchases.size() > 0 && !((String) purchases.get(0).a().get(0)).equals(productSku)) {

                    String oldProductSku = (String) purchases.get(0).a().get(0);
                    com.android.billingclient.api.b_2.a_2 baseSkuDetailsParamsBuilder = new com.android.billingclient.api.b_2.a_2();
                    String purchaseToken = purchases.get(0).c();
                    boolean isTokenSet = !TextUtils.isEmpty(purchaseToken);
                    // isSkuDetailsSet is always false, so only an empty purchase token can throw
                    // below. That exception is not a LoadException and is not caught here.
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
                    // The replacement carries the old purchase token.
                    com.android.billingclient.api.b_2.c_2 subscriptionUpdateParamsBuilder = new com.android.billingclient.api.b_2.c_2();
                    subscriptionUpdateParamsBuilder.a = purchaseToken;
                    subscriptionUpdateParamsBuilder.c = 0;
                    subscriptionUpdateParamsBuilder.d = 0;
                    subscriptionUpdateParamsBuilder.b = null;
                    baseSkuDetailsParamsBuilder.c(subscriptionUpdateParamsBuilder);

                    baseSkuDetailsParamsBuilder.b(productDetailsParamsList);
                    flowParams = baseSkuDetailsParamsBuilder.a();

                } else {
                    if (purchases != null && purchases.size() > 0) {
                        ((String) purchases.get(0).a().get(0)).equals(productSku);
                    }
                    com.android.billingclient.api.b_2.a_2 baseSkuDetailsParamsBuilder =
                            new com.android.billingclient.api.b_2.a_2();
                    baseSkuDetailsParamsBuilder.b(productDetailsParamsList);
                    flowParams = baseSkuDetailsParamsBuilder.a();
                }

                AdvertPurchaseClickListener outerListener = clickListener;

                try {

                    outerListener.runnable.owner.parent.fragment.getInvidyoActivity().trackEvent("TryingPaymentForSubscription", null);
                    // Cleared before every launch of the flow.
                    InvidyoApplication.purchaseHandled = false;


                    com.android.billingclient.api.c_2 pr = InvidyoApplication.billingClient.c(outerListener.runnable.owner.parent.fragment.getInvidyoActivity(), flowParams);
                    // A nonzero launch result is only logged, with its readable name. Nothing is
                    // shown to the user here.
                    if (pr.a != 0) {
                        HashMap properties = new HashMap();
                        properties.put("FailReason", InvidyoApi.getBillingErrorName(pr.a));
                        outerListener.runnable.owner.parent.fragment.getInvidyoActivity().trackEvent("AndroidPurchaseFailed", properties);
                    }

                } catch (final LoadException exj) {

                }
            }  catch (LoadException exj) {

            }
        }

    }
}
