package setup;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.google.common.collect.m0_2;
import com.google.common.collect.t_2;

import app.api.InvidyoApi;

import billing.PurchaseListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tr.com.obbetec.invidyo.InvidyoApplication;

/**
 * Runs after the tap's purchase query, builds the flow parameters from the chosen product details
 * and launches the flow.
 */
public final class PurchaseUpdateListener implements PurchaseListener {

    public final BuyClickListener outer;
    public final com.android.billingclient.api.d_2 productDetails;

    public PurchaseUpdateListener(BuyClickListener outer, com.android.billingclient.api.d_2 productDetails) {
        this.outer = outer;
        this.productDetails = productDetails;
    }

    @Override
    public void onPurchasesResponse(com.android.billingclient.api.c_2 result, List<Purchase> purchases) {
        // Nothing happens unless result.a is 0.
        if (result.a == 0) {
            com.android.billingclient.api.d_2 details = this.productDetails;
            String ap = ((com.android.billingclient.api.d_2.d_3) details.h.get(0)).a;

            com.android.billingclient.api.b_2.b_3.a_2 productParamsBuilder = new com.android.billingclient.api.b_2.b_3.a_2();
            productParamsBuilder.b(details);
            productParamsBuilder.b = ap;
            m0_2 productDetailsParamsList = t_2.I(productParamsBuilder.a());

            String pid = details.c;

            com.android.billingclient.api.b_2 billingFlowParams ;
            // Only the first existing purchase is checked. When its first product differs from the
            // chosen one, its c() value goes into the source info; if that value is empty,
            // IllegalArgumentException is thrown.
            if (purchases != null && purchases.size() > 0 && (!purchases.get(0).a().get(0).equals(pid))) {
                pid = (String) purchases.get(0).a().get(0);
                com.android.billingclient.api.b_2.a_2 brr = new com.android.billingclient.api.b_2.a_2();
                String st = ((Purchase) purchases.get(0)).c();
                String external = null;
                boolean bKey = !TextUtils.isEmpty(st);
                boolean cKey = !TextUtils.isEmpty(external);
                if (bKey || cKey) {
                    if (bKey && cKey) {
                        throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                    }
                    com.android.billingclient.api.b_2.c_2 sourceSkuInfo = new com.android.billingclient.api.b_2.c_2();
                    sourceSkuInfo.a = st;
                    sourceSkuInfo.c = 0;
                    sourceSkuInfo.d = 0;
                    sourceSkuInfo.b = external;
                    brr.c(sourceSkuInfo);
                    brr.b(productDetailsParamsList);
                    billingFlowParams = brr.a();
                } else {
                    throw new IllegalArgumentException("Old SKU purchase information(token/id) or original external transaction id must be provided.");
                }
            } else {
                if (purchases != null && purchases.size() > 0) {
                    purchases.get(0).a().get(0).equals(pid);
                }
                com.android.billingclient.api.b_2.a_2 setProductDetailsParamsList = new com.android.billingclient.api.b_2.a_2();
                setProductDetailsParamsList.b(productDetailsParamsList);
                billingFlowParams = setProductDetailsParamsList.a();

            }
            this.outer.updater.session.host.fragment.getBaseActivity().trackEvent("TryingPaymentForSubscription", null);

            // Cleared before launching, so a flag left from an earlier purchase cannot switch this
            // screen into the congratulations view.
            InvidyoApplication.purchaseCompleted = false;
            com.android.billingclient.api.c_2 flowResult = InvidyoApplication.billingClient.c(this.outer.updater.session.host.fragment.getBaseActivity(), billingFlowParams);
            // A non-zero launch result is recorded together with its billing error name.
            if (flowResult.a != 0) {
                Map<String, String> event2 = new HashMap<>();
                event2.put("FailReason", InvidyoApi.getBillingErrorName(flowResult.a));
                this.outer.updater.session.host.fragment.getBaseActivity().trackEvent("AndroidPurchaseFailed", event2);
            }
        }
    }
}
