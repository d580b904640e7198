/*
 * Fills the onboarding page once product details come back from billing. It first attaches each
 * returned ProductDetails to the session product with the same id. Then, from the first product,
 * it picks the headline, the feature plan level (3 when its total slots are 30, else 2), the
 * related-camera list and the trial or paid texts, and it wires the buy button to
 * BuyClickListener. A null details list, a missing first product, missing details or an exception
 * in the filling steps sends the user on to the camera view through the fragment instead of
 * showing the page.
 */
package setup;

import android.view.View;

import com.android.billingclient.api.ProductDetails;

import app.model.Folder;
import app.model.Settings;
import app.model.Subscription;

import util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import tr.com.obbetec.invidyo.R;

public final class ProductUiUpdater implements Runnable {

    /**
     * session gives access to the task through host, and to products, pendingProducts and
     * skippedProducts; productDetailsList is the billing answer and may be null.
     */
    public final SubscriptionListListener session;
    public final List productDetailsList;

    public ProductUiUpdater(SubscriptionListListener session, List productDetailsList) {
        this.session = session;
        this.productDetailsList = productDetailsList;
    }

    @Override
    public void run() {
        SubscriptionListListener session = this.session;
        try {
            if (this.productDetailsList != null) {
                // Each returned entry is stored on every product whose note equals its product id.
                for (ProductDetails purchase : (List<ProductDetails>) this.productDetailsList) {
                    for (Subscription subscription : (List<Subscription>) session.products) {
                        if (purchase.getProductId().equals(subscription.note)) {
                            subscription.purchase = purchase;
                        }
                    }
                }
            } else {
                // A null answer means there are no details, so the offer is skipped.
                session.host.fragment.openWatchCamera();
                return;
            }
            List products = session.products;
            ProductDetails productDetails = null;

            try {
                // An empty product list throws here and is handled as a skip.
                productDetails = ((Subscription) products.get(0)).purchase;
            } catch (Exception e) {
                session.host.fragment.openWatchCamera();
                return;
            }

            PlusOnboardingFragment.LoadProductsTask task = session.host;
            int plusThreshold = 0;
            if (productDetails != null) {
                ArrayList<String> streamIds = new ArrayList<String>();
                String planTitle = null;

                // pendingProducts is read as stream settings: their titles form the related-camera
                // list, and the entry whose id matches the setup activity's notification stream id
                // supplies the plan title used to find feature plans. If several entries match,
                // the last one wins; if none match, no features are shown.
                for (Settings ss : (List<Settings>) session.pendingProducts) {
                    streamIds.add(ss.title);
                    if (ss.id.toString().equals(task.fragment.getSetupActivity().notificationStreamId2)) {
                        planTitle = ss.language2;
                    }
                }
                try {
                    plusThreshold = ((Subscription) session.products.get(0)).getTotalSlots();
                } catch (Exception e) {
                    task.fragment.openWatchCamera();
                    return;
                }
                try {
                    // 30 total slots selects the well-being headline and feature level 3; any
                    // other value leaves the first two title lines unchanged and uses level 2.
                    if (plusThreshold == 30) {
                        task.fragment.titleLine1.setText(task.fragment.getResources().getText(R.string.invidyo_plus_well_being_line_1));
                        task.fragment.titleLine2.setText(task.fragment.getResources().getText(R.string.invidyo_plus_well_being_line_2));
                        if (planTitle != null) {
                            Folder feature = PlusOnboardingFragment.findFeaturePlan(task.fragment, planTitle, session.skippedProducts);
                            // Without a matching plan the features box keeps its current
                            // visibility.
                            if (feature != null) {
                                PlusOnboardingFragment.applyPlanFeatures(task.fragment, 3, feature);
                                task.fragment.featuresBox.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (planTitle != null) {
                            Folder feature = PlusOnboardingFragment.findFeaturePlan(task.fragment, planTitle, session.skippedProducts);
                            if (feature != null) {
                                PlusOnboardingFragment.applyPlanFeatures(task.fragment, 2, feature);
                                task.fragment.featuresBox.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // Only more than one stream makes the related-camera views visible; INVISIBLE
                    // keeps their space otherwise.
                    if (streamIds.size() > 1) {
                        task.fragment.relatedCamsTitle.setVisibility(View.VISIBLE);
                        task.fragment.relatedCams.setVisibility(View.VISIBLE);
                        task.fragment.relatedCams.setText(StringUtils.join(streamIds));
                    } else {
                        task.fragment.relatedCamsTitle.setVisibility(View.INVISIBLE);
                        task.fragment.relatedCams.setVisibility(View.INVISIBLE);
                    }

                    // The free-trial flag of the first product chooses the third title line, the
                    // disclaimer and the button text, and both disclaimers are formatted with that
                    // product's token.
                    if (!((Subscription) session.products.get(0)).isFreeTrial()) {
                        task.fragment.titleLine3.setText(task.fragment.getResources().getText(R.string.invidyo_plus_line_3_not_free));
                        task.fragment.disclaimer.setText(task.fragment.getResources().getString(R.string.onboarding_disclaimer, ((Subscription) session.products.get(0)).getToken()));


                        task.fragment.nextButton.setText(task.fragment.getResources().getString(R.string.onboarding_buy_now));
                    } else {
                        task.fragment.titleLine3.setText(task.fragment.getResources().getText(R.string.invidyo_plus_line_3));
                        task.fragment.disclaimer.setText(task.fragment.getResources().getString(R.string.onboarding_disclaimer_free, ((Subscription) session.products.get(0)).getToken()));


                        task.fragment.nextButton.setText(task.fragment.getResources().getString(R.string.claim_free_membership));
                    }

                    task.fragment.titleLine1.setVisibility(View.VISIBLE);
                    task.fragment.titleLine2.setVisibility(View.VISIBLE);
                    task.fragment.titleLine3.setVisibility(View.VISIBLE);
                    task.button.setVisibility(View.VISIBLE);
                    task.fragment.getBaseActivity().trackEvent("TrySubscriptionViewViewed", null);

                    // The button is wired only on this path, after the first product's details
                    // were found non-null, which BuyClickListener relies on when it reads them.
                    task.button.setOnClickListener(new BuyClickListener(this));

                    task.fragment.getSetupActivity().setTitle(task.fragment.getResources().getString(R.string.enjoy_all_features));
                    task.fragment.rootView.setVisibility(View.VISIBLE);


                } catch (Exception e) {
                    task.fragment.openWatchCamera();
                    return;
                }
            } else {
                try {
                    // With no details for the first product, the move to the camera view is posted
                    // to the UI thread.
                    task.fragment.getBaseActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            task.fragment.openWatchCamera();
                        }
                    });
                    return;
                } catch (Exception e) {
                    task.fragment.openWatchCamera();
                    return;
                }
            }
        } catch (Exception ex) {
            // Any exception that escapes the steps above also sends the user to the camera view.
            session.host.fragment.openWatchCamera();
        }
    }
}
