/*
 * Serializable subscription record that reads prices from a Play Billing ProductDetails and counts
 * slots. The price readers use the first subscription offer. Its last pricing phase gives the
 * formatted price and the micros amount. Its first phase decides whether the offer is a free
 * trial.
 */
package app.model;

import com.android.billingclient.api.ProductDetails;

import java.io.Serializable;
import java.util.List;

public final class Subscription implements Serializable {

    private final static long serialVersionUID = 1L;

    public String note = null;
    public Integer fromIndex = -1;
    public Integer toIndex = -1;
    public ProductDetails purchase = null;
    public Integer extraSlots = 0;
    public Integer slotUnits = 0;

    /**
     * purchase must be set and have at least one offer with at least one pricing phase, or this
     * throws.
     */
    public final String getToken() {

        final List<ProductDetails.PricingPhase> items = purchase.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList();
        return items.get(items.size() - 1).getFormattedPrice();
    }

    public final Long getPurchaseTime() {

        final List<ProductDetails.PricingPhase> items = purchase.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList();
        return items.get(items.size() - 1).getPriceAmountMicros();
    }

    public final int getTotalSlots() {
        // Example: extraSlots 2 and slotUnits 3 give 2 + 3 × 30 = 92. A null field throws on
        // unboxing.
        return extraSlots + (slotUnits * 30);
    }

    public final Boolean isFreeTrial() {
        return purchase.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() == 0L;
    }

}
