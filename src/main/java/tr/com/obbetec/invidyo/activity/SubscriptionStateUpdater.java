/*
 * Recomputes which subscription products InAppSubscriptionActivity offers on its selected tab,
 * then starts a price lookup for them. It clears the activity's monthly, yearly and base product
 * fields. It shows or hides the already-owned notice by comparing the tab with maxTier and
 * minTier. It picks products from findSubscriptions for periods 1 and 12. Finally it queries their
 * details through BillingQueryTask on the thread pool, or calls updateSubscriptionState directly
 * when billing is off. The results are stored in the activity's fields.
 */
package tr.com.obbetec.invidyo.activity;

import android.os.AsyncTask;
import android.widget.TextView;

import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Iterator;

import app.model.Subscription;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

public final class SubscriptionStateUpdater implements Runnable {
    public final InAppSubscriptionActivity activity;

    public SubscriptionStateUpdater(InAppSubscriptionActivity inAppSubscriptionActivity) {
        this.activity = inAppSubscriptionActivity;
    }

    @Override
    public final void run() {
        InAppSubscriptionActivity inAppSubscriptionActivity = this.activity;
        // The fields are cleared first so that no product picked for an earlier tab remains. A
        // maxTier of -1 returns here, leaving all three null and starting no query.
        inAppSubscriptionActivity.monthlyProduct = null;
        inAppSubscriptionActivity.yearlyProduct = null;
        inAppSubscriptionActivity.baseProduct = null;
        int tier = inAppSubscriptionActivity.maxTier;
        if (tier == -1) {
            return;
        }
        // Replace the plan choices with a notice when the owned tier already covers the selected tab
        int tab = inAppSubscriptionActivity.selectedTab;
        // Tabs 1, 2 and 3 use the same test. If maxTier is below the tab, or equal to it while
        // minTier is lower, the notice is hidden. Otherwise it replaces the plans. For example, on
        // tab 2: maxTier 2 with minTier 1 keeps the plans; maxTier 3 with minTier 1 shows
        // subs_higher_needed because maxTier exceeds minTier; maxTier 2 with minTier 2 shows
        // subs_already_owned.
        if (tab != 1) {
            if (tab == 2) {
                if (tier < 2 || (tier == 2 && inAppSubscriptionActivity.minTier < 2)) {
                    inAppSubscriptionActivity.findViewById(R.id.subs_purchase_already_owned).setVisibility(8);
                } else {
                    inAppSubscriptionActivity.findViewById(R.id.subs_monthly_period).setVisibility(8);
                    inAppSubscriptionActivity.findViewById(R.id.subs_yearly_period).setVisibility(8);
                    inAppSubscriptionActivity.findViewById(R.id.subs_from_invidyo).setVisibility(8);
                    inAppSubscriptionActivity.findViewById(R.id.subs_purchase_already_owned).setVisibility(0);
                    if (inAppSubscriptionActivity.maxTier > inAppSubscriptionActivity.minTier) {
                        ((TextView) inAppSubscriptionActivity.findViewById(R.id.subs_already_owned_text)).setText(R.string.subs_higher_needed);
                    } else {
                        ((TextView) inAppSubscriptionActivity.findViewById(R.id.subs_already_owned_text)).setText(R.string.subs_already_owned);
                    }
                }
            } else if (tab == 3) {
                if (tier < 3 || (tier == 3 && inAppSubscriptionActivity.minTier < 3)) {
                    inAppSubscriptionActivity.findViewById(R.id.subs_purchase_already_owned).setVisibility(8);
                } else {
                    // On tab 3 the period views become INVISIBLE (4) instead of GONE, so they keep
                    // their space. subs_from_invidyo is left as it is, and the text is always
                    // subs_already_owned.
                    inAppSubscriptionActivity.findViewById(R.id.subs_monthly_period).setVisibility(4);
                    inAppSubscriptionActivity.findViewById(R.id.subs_yearly_period).setVisibility(4);
                    inAppSubscriptionActivity.findViewById(R.id.subs_purchase_already_owned).setVisibility(0);
                    ((TextView) inAppSubscriptionActivity.findViewById(R.id.subs_already_owned_text)).setText(R.string.subs_already_owned);
                }
            }
        } else if (tier < 1 || (tier == 1 && inAppSubscriptionActivity.minTier < 1)) {
            inAppSubscriptionActivity.findViewById(R.id.subs_purchase_already_owned).setVisibility(8);
        } else {
            inAppSubscriptionActivity.findViewById(R.id.subs_monthly_period).setVisibility(8);
            inAppSubscriptionActivity.findViewById(R.id.subs_yearly_period).setVisibility(8);
            inAppSubscriptionActivity.findViewById(R.id.subs_from_invidyo).setVisibility(8);
            inAppSubscriptionActivity.findViewById(R.id.subs_purchase_already_owned).setVisibility(0);
            if (inAppSubscriptionActivity.maxTier > inAppSubscriptionActivity.minTier) {
                ((TextView) inAppSubscriptionActivity.findViewById(R.id.subs_already_owned_text)).setText(R.string.subs_higher_needed);
            } else {
                ((TextView) inAppSubscriptionActivity.findViewById(R.id.subs_already_owned_text)).setText(R.string.subs_already_owned);
            }
        }
        int selected = this.activity.selectedTab;
        // Maps the tab to findSubscriptions' first argument: tab 1 gives 1, tab 2 gives 7, tab 3
        // gives 30, and any other tab gives -1.
        int tabValue = selected != 1 ? selected != 2 ? selected != 3 ? -1 : 30 : 7 : 1;
        ArrayList<Subscription> subscriptions = (ArrayList<Subscription>) this.activity.findSubscriptions(tabValue, 1);
        Subscription atLeastOne = null;
        Iterator it = subscriptions.iterator();
        while (it.hasNext()) {
            Subscription sub = (Subscription) it.next();
            // An entry with fromIndex 1 becomes baseProduct. The loop stops at the first fromIndex
            // equal to ownedCount, and that entry becomes monthlyProduct. For example, with
            // fromIndex 1, 2, 3 and ownedCount 2, the first entry is the base, the second is
            // monthly, and the third is never visited.
            if (sub.fromIndex.intValue() == 1) {
                this.activity.baseProduct = sub;
            }
            if (sub.fromIndex.equals(this.activity.ownedCount)) {
                this.activity.monthlyProduct = sub;
                break;
            } else if (atLeastOne == null || sub.fromIndex.intValue() > atLeastOne.fromIndex.intValue()) {
                atLeastOne = sub;
            }
        }
        ArrayList<Subscription> subscriptions2 = (ArrayList<Subscription>) this.activity.findSubscriptions(tabValue, 12);
        Subscription atLeastOne2 = null;
        Iterator it2 = subscriptions2.iterator();
        while (it2.hasNext()) {
            Subscription sub2 = (Subscription) it2.next();
            // Uses the same ownedCount match for the period-12 list but never sets baseProduct. If
            // nothing matches, yearlyProduct stays null.
            if (sub2.fromIndex.equals(this.activity.ownedCount)) {
                this.activity.yearlyProduct = sub2;
                break;
            } else if (atLeastOne2 == null || sub2.fromIndex.intValue() > atLeastOne2.fromIndex.intValue()) {
                atLeastOne2 = sub2;
            }
        }
        this.activity.buildSerialsJson();
        ArrayList arrayList = new ArrayList();
        // Each chosen product's note becomes the billing product id, with the subscription type
        // "subs".
        if (this.activity.monthlyProduct != null) {
            QueryProductDetailsParams.Product.Builder monthlyBuilder = QueryProductDetailsParams.Product.newBuilder();
            monthlyBuilder.setProductId(this.activity.monthlyProduct.note);
            monthlyBuilder.setProductType("subs");
            arrayList.add(monthlyBuilder.build());
        }
        if (this.activity.yearlyProduct != null) {
            QueryProductDetailsParams.Product.Builder yearlyBuilder = QueryProductDetailsParams.Product.newBuilder();
            yearlyBuilder.setProductId(this.activity.yearlyProduct.note);
            yearlyBuilder.setProductType("subs");
            arrayList.add(yearlyBuilder.build());
        }
        if (this.activity.baseProduct != null) {
            QueryProductDetailsParams.Product.Builder baseBuilder = QueryProductDetailsParams.Product.newBuilder();
            baseBuilder.setProductId(this.activity.baseProduct.note);
            baseBuilder.setProductType("subs");
            // The base product is added only if the list holds no Product that equals it by
            // equals, for example when baseProduct and monthlyProduct share a note.
            if (!arrayList.contains(baseBuilder.build())) {
                QueryProductDetailsParams.Product.Builder baseBuilder2 = QueryProductDetailsParams.Product.newBuilder();
                baseBuilder2.setProductId(this.activity.baseProduct.note);
                baseBuilder2.setProductType("subs");
                arrayList.add(baseBuilder2.build());
            }
        }
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.copyOf(arrayList);
        // With billing disabled, no query runs and the activity's state update is called directly.
        // This is the same call ProductListCallback makes after a failed query.
        if (InvidyoApplication.billingEnabled) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new BillingQueryTask(this, productList));
        } else {
            InAppSubscriptionActivity.updateSubscriptionState(this.activity);
        }
    }
}
