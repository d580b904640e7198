/*
 * Fills the onboarding panel once billing returns product details. It attaches each ProductDetails
 * to the matching Subscription entries of the holder. Then it picks the image, texts and
 * disclaimer from the first Subscription's slot count and trial state, and lists the related
 * camera titles. In the trial case it also opens the panel. Last, it wires the subscribe button to
 * BuySubscriptionClickListener, which reads the purchase details set here. A null details list, or
 * a first Subscription without matching details, hides the onboarding instead. Any exception stops
 * the remaining steps without notice.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.api.LoadException;
import com.android.billingclient.api.ProductDetails;
import app.model.Settings;
import app.model.Subscription;
import util.StringUtils;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class SubscriptionStatusRunnable implements Runnable {
    public final SubscriptionFallbackListener holder;
    /**
     * ProductDetails from the billing query. When this is null, run only hides the onboarding.
     */
    public final List details;

    public SubscriptionStatusRunnable(SubscriptionFallbackListener holder, ArrayList arrayList) {
        this.holder = holder;
        this.details = arrayList;
    }

    @Override
    public void run() {
        List details = this.details;
        SubscriptionFallbackListener holder = this.holder;
        try {
            // This hide runs directly on the calling thread, while the hide for a missing product
            // below is posted to the UI thread.
            if (details == null) {
                holder.host.fragment.hideOnboarding(true);
                return;
            }
            // Attaches each product's details to every Subscription whose note equals getProductId(). A
            // Subscription with no match keeps its previous purchase value.
            Iterator it = details.iterator();
            while (it.hasNext()) {
                ProductDetails productDetails = (ProductDetails) it.next();
                Iterator it2 = holder.products.iterator();
                while (it2.hasNext()) {
                    Subscription subscription = (Subscription) it2.next();
                    if (productDetails.getProductId().equals(subscription.note)) {
                        subscription.purchase = productDetails;
                    }
                }
            }
            List products = holder.products;
            List products2 = holder.products;
            // Only the first Subscription drives the panel. An empty products list throws here,
            // and the catch at the end absorbs it.
            ProductDetails product = ((Subscription) products.get(0)).purchase;
            LiveViewFragment.ProductQueryTask subscriptionCheckTask = holder.host;
            if (product == null) {
                // The hide is posted to the host activity's UI thread.
                subscriptionCheckTask.fragment.getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SubscriptionStatusRunnable.this.holder.host.fragment.hideOnboarding(true);
                    }
                });
                return;
            }
            // Exactly 30 slots selects the max-safety image, with a text that depends on the
            // free-trial state. For other slot counts the image is unchanged, and only the
            // non-trial case sets a text. A free-trial product with another slot count therefore
            // keeps whatever text the view already shows.
            if (((Subscription) products2.get(0)).getTotalSlots() == 30) {
                ((ImageView) subscriptionCheckTask.fragment.rootView.findViewById(R.id.onboarding_subs_image)).setImageDrawable(subscriptionCheckTask.fragment.getResources().getDrawable(R.drawable.ic_onboarding_max_safety));
                if (!((Subscription) products2.get(0)).isFreeTrial()) {
                    ((TextView) subscriptionCheckTask.fragment.rootView.findViewById(R.id.onboarding_subs_text)).setText(subscriptionCheckTask.fragment.getResources().getText(R.string.onboarding_max_safety_text));
                } else {
                    ((TextView) subscriptionCheckTask.fragment.rootView.findViewById(R.id.onboarding_subs_text)).setText(subscriptionCheckTask.fragment.getResources().getText(R.string.onboarding_max_safety_text_free));
                }
            } else if (!((Subscription) products2.get(0)).isFreeTrial()) {
                ((TextView) subscriptionCheckTask.fragment.rootView.findViewById(R.id.onboarding_subs_text)).setText(subscriptionCheckTask.fragment.getResources().getText(R.string.onboarding_babycare_text));
            }
            ArrayList arrayList = new ArrayList();
            Iterator it3 = holder.alternateProducts.iterator();
            while (it3.hasNext()) {
                Settings settings = (Settings) it3.next();
                arrayList.add(settings.title);
            }
            // The related-cameras row appears only when there are two or more alternate products,
            // showing their titles joined. With zero or one, the row is INVISIBLE, so it still
            // takes up space.
            if (arrayList.size() > 1) {
                subscriptionCheckTask.fragment.rootView.findViewById(R.id.onboarding_relatedcams_title).setVisibility(View.VISIBLE);
                subscriptionCheckTask.fragment.rootView.findViewById(R.id.onboarding_relatedcams).setVisibility(View.VISIBLE);
                ((TextView) subscriptionCheckTask.fragment.rootView.findViewById(R.id.onboarding_relatedcams)).setText(StringUtils.join(arrayList));
            } else {
                (subscriptionCheckTask.fragment.rootView.findViewById(R.id.onboarding_relatedcams_title)).setVisibility(View.INVISIBLE);
                (subscriptionCheckTask.fragment.rootView.findViewById(R.id.onboarding_relatedcams)).setVisibility(View.INVISIBLE);
            }
            // Both disclaimer strings have the first Subscription's getToken() value formatted
            // into them, and the buy button text also follows the trial state.
            if (!((Subscription) products2.get(0)).isFreeTrial()) {
                ((TextView) subscriptionCheckTask.fragment.rootView.findViewById(R.id.onboarding_disclaimer)).setText(subscriptionCheckTask.fragment.getResources().getString(R.string.onboarding_disclaimer, new Object[]{((Subscription) products2.get(0)).getToken()}));
                ((TextView) subscriptionCheckTask.fragment.rootView.findViewById(R.id.purchase_onboarding_subscription_text)).setText(subscriptionCheckTask.fragment.getResources().getString(R.string.onboarding_buy_now));
            } else {
                ((TextView) subscriptionCheckTask.fragment.rootView.findViewById(R.id.onboarding_disclaimer)).setText(subscriptionCheckTask.fragment.getResources().getString(R.string.onboarding_disclaimer_free, new Object[]{((Subscription) products2.get(0)).getToken()}));
                ((TextView) subscriptionCheckTask.fragment.rootView.findViewById(R.id.purchase_onboarding_subscription_text)).setText(subscriptionCheckTask.fragment.getResources().getString(R.string.onboarding_buy_now_free));
            }
            // Only the trial path hides the bottom menu and toolbar, shows the panel and logs that
            // the panel was viewed. Otherwise the panel's visibility is left unchanged.
            if (subscriptionCheckTask.showTrial) {
                ((WatchCameraActivity) subscriptionCheckTask.fragment.getActivity()).hideBottomMenu();
                subscriptionCheckTask.fragment.getHostActivity().findViewById(R.id.toolbar).setVisibility(View.GONE);
                subscriptionCheckTask.fragment.rootView.findViewById(R.id.onboarding_panel).setVisibility(View.VISIBLE);
                LiveViewFragment liveViewFragment = subscriptionCheckTask.fragment;
                liveViewFragment.getInvidyoActivity().trackEvent("TrySubscriptionViewViewed", null);

                // Skipping logs an event and then calls hideOnboarding with false, unlike the true
                // used when details are missing.
                subscriptionCheckTask.fragment.rootView.findViewById(R.id.skip_onboarding_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SubscriptionStatusRunnable subscriptionStatusRunnable = SubscriptionStatusRunnable.this;
                        try {
                            subscriptionStatusRunnable.holder.host.fragment.getInvidyoActivity().trackEvent("TrySubscriptionViewSkipSubscriptionClicked", null);
                        } catch (LoadException ignored) {
                        }
                        subscriptionStatusRunnable.holder.host.fragment.hideOnboarding(false);
                    }
                });
            }
            // The subscribe button gets its listener last, and only after the first Subscription
            // has purchase details.
            subscriptionCheckTask.subscribeButton.setOnClickListener(new BuySubscriptionClickListener(this));
        } catch (Exception ignored) {
        }
    }
}
