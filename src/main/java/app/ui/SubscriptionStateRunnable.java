/*
 * Wires the purchase buttons of a subscription advert once product details have been queried. Each
 * returned ProductDetails is matched to the owner's Subscription entries by product id. If the
 * list is null or the first subscription got no match, both advert buttons just open
 * InAppSubscriptionActivity. Otherwise the advert is styled as a free-trial or plain offer, and
 * both buttons share one AdvertPurchaseClickListener that starts billing for the first
 * subscription. The alternate advert view is optional.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.api.LoadException;
import app.model.Settings;
import app.model.Subscription;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.InAppSubscriptionActivity;

public final class SubscriptionStateRunnable implements Runnable {

    /**
     * Chain to the advert: owner.parent holds the advert views, fragment, label, subtitle and
     * slider, while owner.products and owner.alternateProducts hold the offers.
     */
    public final SubscriptionProductsListener owner;
    /**
     * Raw list. Elements are cast to ProductDetails in run(), and any other type throws into the outer catch.
     */
    public final List purchases;

    public SubscriptionStateRunnable(SubscriptionProductsListener parent, List purc) {

        owner = parent;
        purchases = purc;

    }

    @Override
    public void run() {

        try {
             if (purchases != null) {
                // A product whose note equals the element's product id gets that element. With duplicate
                // matches the last one wins, and unmatched products keep their previous value.
                for (final ProductDetails purc : (List<ProductDetails>) purchases) {
                    for (final Subscription p : owner.products) {
                        if (purc.getProductId().equals(p.note))
                            p.purchase = purc;
                    }
                }

                // Only the first subscription decides the mode, because
                // AdvertPurchaseClickListener buys products.get(0).purchase. If only the second
                // subscription matched, the buttons still fall back to the subscription screen.
                if (owner.products.get(0).purchase == null) {
                    // This fallback logs the same goToSubsPageFrom event as SubscribeClickListener
                    // before opening the screen.
                    owner.parent.advertView.findViewById(R.id.purchase_advert_subscription).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                HashMap properties = new HashMap();
                                properties.put("advertType", owner.parent.subtitle);
                                if (owner.parent.slider != null)
                                    properties.put("advertPage", owner.parent.slider.getCurrentItem() + 1);
                                InvidyoApplication.logEvent("goToSubsPageFrom" + owner.parent.label, owner.parent.fragment.getInvidyoActivity(), properties);

                                owner.parent.fragment.startActivity(new Intent(owner.parent.fragment.getInvidyoActivity(), InAppSubscriptionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
                            }  catch (final LoadException exj) {

                            }
                        }
                    });

                    // alternateAdvertView may be null; every use of it in run is guarded by a null
                    // check.
                    if (owner.parent.alternateAdvertView != null) {
                        View button = owner.parent.alternateAdvertView.findViewById(R.id.purchase_alternate_advert_subscription);
                        // Unlike the main button, the alternate button opens the screen without
                        // logging an event.
                        button.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    owner.parent.fragment.startActivity(new Intent(owner.parent.fragment.getInvidyoActivity(), InAppSubscriptionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
                                }  catch (final LoadException exj) {

                                }
                            }
                        });
                    }

                    // Returning here skips the styling below and leaves both buttons on the
                    // fallback listeners.
                    return;
                }

                List<String> itemsName = new ArrayList<String>();
                for (final Settings item : (List<Settings>) owner.alternateProducts) {
                    String itemName = item.title;
                    itemsName.add(itemName);
                }

                // Non-trial offers hide the trial text, set the button background and color both
                // text rows with text_on_picture. Trial offers show the trial text instead.
                if (!owner.products.get(0).isFreeTrial()) {
                    // display non trial version but button still visible
                    owner.parent.advertView.findViewById(R.id.advert_trial_text).setVisibility(View.GONE);
                    owner.parent.advertView.findViewById(R.id.purchase_advert_subscription_inner).setBackground(owner.parent.fragment.getResources().getDrawable(R.drawable.subs_purchase_button_advert_bg));
                    TextView purchText = (TextView) owner.parent.advertView.findViewById(R.id.purchase_onboarding_subscription_text);
                    purchText.setTextColor(owner.parent.fragment.getResources().getColor(R.color.text_on_picture));
                    purchText = (TextView) owner.parent.advertView.findViewById(R.id.purchase_onboarding_subscription_text_row_2);
                    purchText.setTextColor(owner.parent.fragment.getResources().getColor(R.color.text_on_picture));
                    owner.parent.advertView.findViewById(R.id.purchase_advert_subscription_inner).setVisibility(View.VISIBLE);

                // This block is still inside the non-trial branch despite its indentation, so the
                // alternate view is restyled only for non-trial offers.
                if (owner.parent.alternateAdvertView != null) {
                    owner.parent.alternateAdvertView.findViewById(R.id.advert_alternate_trial_text).setVisibility(View.GONE);
                    owner.parent.alternateAdvertView.findViewById(R.id.purchase_alternate_advert_subscription_inner).setBackground(owner.parent.fragment.getResources().getDrawable(R.drawable.subs_purchase_button_advert_bg));
                    purchText = (TextView) owner.parent.alternateAdvertView.findViewById(R.id.recording_purchase_subscription_text);
                    purchText.setTextColor(owner.parent.fragment.getResources().getColor(R.color.text_on_picture));
                    purchText = (TextView) owner.parent.alternateAdvertView.findViewById(R.id.recording_purchae_subscription_text_row_2);
                    purchText.setTextColor(owner.parent.fragment.getResources().getColor(R.color.text_on_picture));
                    owner.parent.alternateAdvertView.findViewById(R.id.purchase_alternate_advert_subscription_inner).setVisibility(View.VISIBLE);
                }


                } else {

                    // Trial offers set only visibility; backgrounds and text colors are left as
                    // they are.
                    owner.parent.advertView.findViewById(R.id.advert_trial_text).setVisibility(View.VISIBLE);
                    owner.parent.advertView.findViewById(R.id.purchase_advert_subscription_inner).setVisibility(View.VISIBLE);

                    if (owner.parent.alternateAdvertView != null) {
                        owner.parent.alternateAdvertView.findViewById(R.id.advert_alternate_trial_text).setVisibility(View.VISIBLE);
                        owner.parent.alternateAdvertView.findViewById(R.id.purchase_alternate_advert_subscription_inner).setVisibility(View.VISIBLE);
                    }
                }

                // A single listener instance serves both buttons and replaces any fallback
                // listener set on them earlier.
                AdvertPurchaseClickListener clickList = new AdvertPurchaseClickListener(this);

                View button = owner.parent.advertView.findViewById(R.id.purchase_advert_subscription);
                button.setOnClickListener(clickList);

                if (owner.parent.alternateAdvertView != null) {
                    button = owner.parent.alternateAdvertView.findViewById(R.id.purchase_alternate_advert_subscription);
                    button.setOnClickListener(clickList);
                }

            } else {
                // A null list gets the same fallback buttons as the unmatched case above: the main
                // one logs and opens the subscription screen.
                owner.parent.advertView.findViewById(R.id.purchase_advert_subscription).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {

                            HashMap properties = new HashMap();
                            properties.put("advertType", owner.parent.subtitle);
                            if (owner.parent.slider != null)
                                properties.put("advertPage", owner.parent.slider.getCurrentItem() + 1);
                            InvidyoApplication.logEvent("goToSubsPageFrom" + owner.parent.label, owner.parent.fragment.getInvidyoActivity(), properties);

                            owner.parent.fragment.startActivity(new Intent(owner.parent.fragment.getInvidyoActivity(), InAppSubscriptionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));

                        } catch (final LoadException exj) {
                        }
                    }
                });
                if (owner.parent.alternateAdvertView != null) {
                    // As in the unmatched case, the alternate button opens the subscription screen
                    // without logging an event.
                    View button = owner.parent.alternateAdvertView.findViewById(R.id.purchase_alternate_advert_subscription);
                    button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                owner.parent.fragment.startActivity(new Intent(owner.parent.fragment.getInvidyoActivity(), InAppSubscriptionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));

                            } catch (final LoadException exj) {
                            }
                        }
                    });
                }
            }
        } catch (final Exception exj) {

        }
    }
}
