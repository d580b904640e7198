/*
 * Copies loaded billing product details onto the in-app subscription screen. It first attaches
 * each ProductDetails to whichever of the activity's monthly, yearly and base subscriptions has a
 * note equal to its product id. It then fills the monthly and yearly price cards: a price with a
 * per-period suffix, an original price whose presence decides the price view's anchor and gravity,
 * and a footer line. A card whose subscription or details are missing gets its three texts
 * blanked. Everything is reached through billingHolder.task.parent.activity, and
 * updateSubscriptionState runs last in every case.
 */
package tr.com.obbetec.invidyo.activity;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

import app.model.Subscription;
import tr.com.obbetec.invidyo.R;

public final class BillingPriceUpdater implements Runnable {
    /**
     * Its task.parent.activity is the InAppSubscriptionActivity whose subscriptions and views are
     * both read and changed here.
     */
    public final ProductListCallback billingHolder;
    /**
     * Expected to hold ProductDetails, as the loop casts each element; null leaves every card
     * untouched.
     */
    public final List subscriptionList;

    public BillingPriceUpdater(ProductListCallback productListCallback, List list) {
        this.billingHolder = productListCallback;
        this.subscriptionList = list;
    }

    @Override
    public final void run() {
        ProductListCallback productListCallback = this.billingHolder;
        List list = this.subscriptionList;
        if (list != null) {
            // Attach the loaded product details to the subscriptions with a matching id.
            for (ProductDetails details : (List<ProductDetails>) list) {
                // The three subscriptions are checked one by one, so a product id shared by two of
                // them fills both; a later ProductDetails with the same id overwrites the earlier
                // one, and details matching no subscription are dropped.
                Subscription subscription = productListCallback.task.parent.activity.monthlyProduct;
                if (subscription != null && details.getProductId().equals(subscription.note)) {
                    productListCallback.task.parent.activity.monthlyProduct.purchase = details;
                }
                Subscription subscription2 = productListCallback.task.parent.activity.yearlyProduct;
                if (subscription2 != null && details.getProductId().equals(subscription2.note)) {
                    productListCallback.task.parent.activity.yearlyProduct.purchase = details;
                }
                Subscription subscription3 = productListCallback.task.parent.activity.baseProduct;
                if (subscription3 != null && details.getProductId().equals(subscription3.note)) {
                    productListCallback.task.parent.activity.baseProduct.purchase = details;
                }
            }
            // Monthly card: filled from monthlyProduct's token and values, or blanked when it has
            // no details.
            InAppSubscriptionActivity inAppSubscriptionActivity = productListCallback.task.parent.activity;
            Subscription subscription4 = inAppSubscriptionActivity.monthlyProduct;
            // Details attached on an earlier run also count, since purchase is never cleared here.
            if (subscription4 != null && subscription4.purchase != null) {
                if (subscription4.isFreeTrial()) {
                    // runOnUiThread runs the label change at once when already on the UI thread
                    // and posts it otherwise; both cancel-anytime labels change, not just the
                    // monthly one.
                    productListCallback.task.parent.activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            ((TextView) BillingPriceUpdater.this.billingHolder.task.parent.activity.findViewById(R.id.cancel_anytime_monthly)).setText(R.string.cancel_anytime_and_free);
                            ((TextView) BillingPriceUpdater.this.billingHolder.task.parent.activity.findViewById(R.id.cancel_anytime_yearly)).setText(R.string.cancel_anytime_and_free);
                        }
                    });
                } else {
                    productListCallback.task.parent.activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            ((TextView) BillingPriceUpdater.this.billingHolder.task.parent.activity.findViewById(R.id.cancel_anytime_monthly)).setText(R.string.cancel_anytime);
                            ((TextView) BillingPriceUpdater.this.billingHolder.task.parent.activity.findViewById(R.id.cancel_anytime_yearly)).setText(R.string.cancel_anytime);
                        }
                    });
                }
                ((TextView) productListCallback.task.parent.activity.findViewById(R.id.monthly_billing_price)).setText(String.valueOf(productListCallback.task.parent.activity.monthlyProduct.getToken()) + productListCallback.task.parent.activity.getResources().getString(R.string.per_month));
                InAppSubscriptionActivity inAppSubscriptionActivity2 = productListCallback.task.parent.activity;
                // The final false asks formatPrice for the monthly form; whether it returns an
                // empty string decides the layout branch below.
                String formatPrice = InAppSubscriptionActivity.formatPrice(inAppSubscriptionActivity2, inAppSubscriptionActivity2.monthlyProduct.getPurchaseTime(), productListCallback.task.parent.activity.ownedCount, false);
                ((TextView) productListCallback.task.parent.activity.findViewById(R.id.monthly_billing_orig_price)).setText(formatPrice);
                // An empty formatted price hides the original price and the guide (8 is GONE). The
                // price's left edge is then tied to monthly_line_1 and placed bottom-centre (81 = BOTTOM |
                // CENTER_HORIZONTAL).
                if ("".equals(formatPrice)) {
                    productListCallback.task.parent.activity.findViewById(R.id.monthly_billing_orig_price).setVisibility(8);
                    productListCallback.task.parent.activity.findViewById(R.id.monthly_guide).setVisibility(8);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) productListCallback.task.parent.activity.findViewById(R.id.monthly_billing_price).getLayoutParams();
                    layoutParams.leftToLeft = R.id.monthly_line_1;
                    // Changed params take effect only once they are set back on the view, so
                    // without this call the new left anchor would not be applied.
                    productListCallback.task.parent.activity.findViewById(R.id.monthly_billing_price).setLayoutParams(layoutParams);
                    ((TextView) productListCallback.task.parent.activity.findViewById(R.id.monthly_billing_price)).setGravity(81);
                } else {
                    // With an original price shown (0 is VISIBLE), the price starts at
                    // monthly_guide, bottom-left (83 = BOTTOM | LEFT).
                    productListCallback.task.parent.activity.findViewById(R.id.monthly_billing_orig_price).setVisibility(0);
                    productListCallback.task.parent.activity.findViewById(R.id.monthly_guide).setVisibility(0);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) productListCallback.task.parent.activity.findViewById(R.id.monthly_billing_price).getLayoutParams();
                    layoutParams.leftToLeft = R.id.monthly_guide;
                    productListCallback.task.parent.activity.findViewById(R.id.monthly_billing_price).setLayoutParams(layoutParams);
                    ((TextView) productListCallback.task.parent.activity.findViewById(R.id.monthly_billing_price)).setGravity(83);
                }
                InAppSubscriptionActivity inAppSubscriptionActivity3 = productListCallback.task.parent.activity;
                // With an ownedCount of 3, for example, the footer reads total_for_cams_text
                // formatted with 3; with 1 or less it becomes INVISIBLE (4), which, unlike GONE,
                // keeps its space in the layout.
                if (inAppSubscriptionActivity3.ownedCount > 1) {
                    inAppSubscriptionActivity3.findViewById(R.id.monthly_billing_discount_text).setVisibility(0);
                    ((TextView) productListCallback.task.parent.activity.findViewById(R.id.monthly_billing_discount_text)).setText(productListCallback.task.parent.activity.getResources().getString(R.string.total_for_cams_text, Integer.valueOf(productListCallback.task.parent.activity.ownedCount)));
                } else {
                    inAppSubscriptionActivity3.findViewById(R.id.monthly_billing_discount_text).setVisibility(4);
                }
            } else {
                ((TextView) inAppSubscriptionActivity.findViewById(R.id.monthly_billing_price)).setText("");
                ((TextView) productListCallback.task.parent.activity.findViewById(R.id.monthly_billing_orig_price)).setText("");
                ((TextView) productListCallback.task.parent.activity.findViewById(R.id.monthly_billing_discount_text)).setText("");
            }
            // Yearly card, handled after the monthly one and in the same way, except that its
            // footer shows a percentage saving.
            InAppSubscriptionActivity inAppSubscriptionActivity4 = productListCallback.task.parent.activity;
            Subscription subscription5 = inAppSubscriptionActivity4.yearlyProduct;
            if (subscription5 != null && subscription5.purchase != null) {
                // Writes the same two labels as the monthly branch; because it runs later, its
                // choice is the one left showing when both products have details.
                if (subscription5.isFreeTrial()) {
                    productListCallback.task.parent.activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            ((TextView) BillingPriceUpdater.this.billingHolder.task.parent.activity.findViewById(R.id.cancel_anytime_monthly)).setText(R.string.cancel_anytime_and_free);
                            ((TextView) BillingPriceUpdater.this.billingHolder.task.parent.activity.findViewById(R.id.cancel_anytime_yearly)).setText(R.string.cancel_anytime_and_free);
                        }
                    });
                } else {
                    productListCallback.task.parent.activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            ((TextView) BillingPriceUpdater.this.billingHolder.task.parent.activity.findViewById(R.id.cancel_anytime_monthly)).setText(R.string.cancel_anytime);
                            ((TextView) BillingPriceUpdater.this.billingHolder.task.parent.activity.findViewById(R.id.cancel_anytime_yearly)).setText(R.string.cancel_anytime);
                        }
                    });
                }
                ((TextView) productListCallback.task.parent.activity.findViewById(R.id.yearly_billing_price)).setText(String.valueOf(productListCallback.task.parent.activity.yearlyProduct.getToken()) + productListCallback.task.parent.activity.getResources().getString(R.string.per_year));
                InAppSubscriptionActivity inAppSubscriptionActivity5 = productListCallback.task.parent.activity;
                // The final true selects the yearly form of formatPrice, and its empty or
                // non-empty result picks the same two layouts as the monthly card, using the
                // yearly views.
                String formatPrice2 = InAppSubscriptionActivity.formatPrice(inAppSubscriptionActivity5, inAppSubscriptionActivity5.monthlyProduct.getPurchaseTime(), productListCallback.task.parent.activity.ownedCount, true);
                ((TextView) productListCallback.task.parent.activity.findViewById(R.id.yearly_billing_orig_price)).setText(formatPrice2);
                if ("".equals(formatPrice2)) {
                    productListCallback.task.parent.activity.findViewById(R.id.yearly_billing_orig_price).setVisibility(8);
                    productListCallback.task.parent.activity.findViewById(R.id.yearly_guide).setVisibility(8);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) productListCallback.task.parent.activity.findViewById(R.id.yearly_billing_price).getLayoutParams();
                    layoutParams.leftToLeft = R.id.yearly_line_1;
                    // Same re-application as on the monthly card; changing leftToLeft alone is not
                    // picked up.
                    productListCallback.task.parent.activity.findViewById(R.id.yearly_billing_price).setLayoutParams(layoutParams);
                    ((TextView) productListCallback.task.parent.activity.findViewById(R.id.yearly_billing_price)).setGravity(81);
                } else {
                    productListCallback.task.parent.activity.findViewById(R.id.yearly_billing_orig_price).setVisibility(0);
                    productListCallback.task.parent.activity.findViewById(R.id.yearly_guide).setVisibility(0);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) productListCallback.task.parent.activity.findViewById(R.id.yearly_billing_price).getLayoutParams();
                    layoutParams.leftToLeft = R.id.yearly_guide;
                    productListCallback.task.parent.activity.findViewById(R.id.yearly_billing_price).setLayoutParams(layoutParams);
                    ((TextView) productListCallback.task.parent.activity.findViewById(R.id.yearly_billing_price)).setGravity(83);
                }
                // Unlike the monthly card, the yearly footer shows the percentage saved rather
                // than a camera total.
                TextView textView = (TextView) productListCallback.task.parent.activity.findViewById(R.id.yearly_billing_discount_text);
                InAppSubscriptionActivity inAppSubscriptionActivity6 = productListCallback.task.parent.activity;
                long purchaseTime = inAppSubscriptionActivity6.yearlyProduct.getPurchaseTime();
                int ownedCount = productListCallback.task.parent.activity.ownedCount;
                // Yearly saving compared with twelve monthly payments, in percent.
                Float monthlyTotal = inAppSubscriptionActivity6.monthlyProduct.getPurchaseTime().longValue() / 1000000.0f * 12.0f;
                // Worked example: values of 9,990,000 monthly and 99,990,000 yearly give 9.99 × 12
                // = 119.88 and 99.99; (119.88 − 99.99) × 100 / 119.88 ≈ 16.59, which rounds to 17,
                // giving "+ 17% " followed by the discount string.
                Float yearlyTotal = purchaseTime / 1000000.0f;
                // The float totals are compared with ==, and only exact equality leaves the footer
                // empty.
                String str = yearlyTotal.floatValue() == monthlyTotal.floatValue() ? "" : "+ " + Math.round(((monthlyTotal.floatValue() - yearlyTotal.floatValue()) * 100.0f) / monthlyTotal.floatValue()) + "% " + inAppSubscriptionActivity6.getResources().getString(R.string.discount);
                textView.setText(str);
            } else {
                ((TextView) inAppSubscriptionActivity4.findViewById(R.id.yearly_billing_price)).setText("");
                ((TextView) productListCallback.task.parent.activity.findViewById(R.id.yearly_billing_orig_price)).setText("");
                ((TextView) productListCallback.task.parent.activity.findViewById(R.id.yearly_billing_discount_text)).setText("");
            }
        }
        // Runs even when the list is null, so the subscription state is refreshed whether or not
        // prices loaded.
        InAppSubscriptionActivity.updateSubscriptionState(productListCallback.task.parent.activity);
    }
}
