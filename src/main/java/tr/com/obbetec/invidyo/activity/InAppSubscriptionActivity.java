/*
 * Loads the user's devices, subscription products and product groups on a worker thread. It
 * derives the tier range and installment state from them, then draws tier tabs, a two-column
 * feature list and purchase options. SubscriptionLoadTask writes the shared activity fields and
 * posts UI runnables, and when it finishes it draws the features for selectedTab. Tab clicks go
 * through selectTab, which posts a SubscriptionStateUpdater and redraws features once
 * productGroups is loaded. The purchase buttons set purchasePeriod before calling startPurchase,
 * which uses the billing client or falls back to the web store. selectedTab is kept across
 * recreation through the saved instance state.
 */
package tr.com.obbetec.invidyo.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryPurchasesParams;

import app.api.BaseAsyncTask;
import app.api.InvidyoApi;
import auth.InstallmentClickListener;
import auth.PastDueClickListener;
import app.auth.SignInActivity;
import auth.SuspendedClickListener;
import app.model.Folder;
import app.model.Option;
import app.model.Settings;
import app.model.Subscription;
import app.ui.BaseFragment;
import setup.PurchaseUpdateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

import util.FlagUtils;

public class InAppSubscriptionActivity extends SignInActivity implements BaseFragment.FragmentListener {

    /**
     * Replaced by the load task with the product list from the API, or an empty list when that
     * returns null, so readers such as findSubscriptions never see null after loading.
     */
    public ArrayList subscriptionItems = new ArrayList(); // <Subscription>
    /**
     * Incremented once per loaded device, in both the installment and the regular branch, so after
     * one load it equals the number of devices returned.
     */
    public int ownedCount = 0;
    /**
     * Stays null until the load task assigns it, and may still be null afterwards.
     * findProductGroup returns null in that case, and selectTab skips redrawing features while it
     * is null.
     */
    public ArrayList productGroups; // <Folder>

    /**
     * A value of -1 means no device has been counted yet. The load task only ever lowers minTier
     * and raises maxTier from there, so together they bound the tiers found across all devices.
     */
    public int minTier = -1;
    public int maxTier = -1;

    /**
     * The two plan fields are read by startPurchase and updateSubscriptionState, which treat a
     * null field or a null purchase as "no in-app product for that period".
     */
    public Subscription yearlyProduct;
    public Subscription monthlyProduct;
    /**
     * formatPrice dereferences this field and its purchase offer details directly, so both must be
     * set before formatPrice is called.
     */
    public Subscription baseProduct;

    /**
     * Holds the devices whose getMuted() is true. The load task clears it at the start of each
     * run, and updateSubscriptionState shows the installment notice only when it is non-empty.
     */
    public final ArrayList installmentItems = new ArrayList(); // <Settings>
    /**
     * Uses 1 to 3 for the three tabs and -1 for none. A value outside 1 to 3 reaches the default
     * branch in showTierFeatures, which highlights no tab.
     */
    public int selectedTab = -1;
    /**
     * Uses 1 for monthly and 2 for yearly. startPurchase reads it both to tag the analytics event
     * and to pick the product.
     */
    public int purchasePeriod = 1;
    public ArrayList devices = new ArrayList(); // <Settings>
    /**
     * Every loaded device is appended here in load order. Its category values become
     * InvidyoApplication.selectedSerials in startPurchase and the serial array in
     * buildSerialsJson.
     */
    public final ArrayList deviceSerials = new ArrayList(); // <Settings>

    /**
     * Appended to the query of the subscription-management page that the manage_subscription
     * button opens.
     */
    public String skuId = null;

    /**
     * Background loader that fills the activity's shared fields from the API. It posts UI changes
     * through runOnUiThread because doInBackground runs off the main thread.
     */
    public final class SubscriptionLoadTask extends BaseAsyncTask
    {
        public final InAppSubscriptionActivity activity = InAppSubscriptionActivity.this;

        @Override
        public final Object doInBackground(Object[] params)
        {
            // All writes below go straight to the outer activity's fields from the worker thread.
            // UI code should only read them after the posted runnables or onPostExecute run.
            InAppSubscriptionActivity _this = InAppSubscriptionActivity.this;
            // Only installmentItems is reset here, so a second run does not count the same
            // installment devices twice in that list.
            _this.installmentItems.clear();
            _this.productGroups = InvidyoApi.getSubscriptions(_this);
            _this.subscriptionItems = InvidyoApi.getAndroidProducts(_this);
            // Substituting an empty list keeps later loops and size checks free of null handling.
            if (_this.subscriptionItems == null)
                _this.subscriptionItems = new ArrayList/*<Subscription>*/();

            // Same null-to-empty substitution for the device list, so the tier loop below simply
            // runs zero times when the call fails.
            _this.devices = InvidyoApi.getStreamList(false, true, false, false, false, _this);
            if (_this.devices == null)
                _this.devices = new ArrayList/*<Settings>*/();

            for (int n = 0; n < _this.devices.size(); ++n) {
                final Settings settings = (Settings) _this.devices.get(n);
                final Integer dimension = settings.dimension;
                // Both branches add the device to deviceSerials and bump ownedCount. The only
                // difference is that installment devices also go into installmentItems.
                boolean suspendInstallment = settings.getMuted();
                if (suspendInstallment) {
                    _this.installmentItems.add(settings);
                    _this.deviceSerials.add(settings);
                    _this.ownedCount++;
                }
                else {
                    _this.deviceSerials.add(settings);
                    _this.ownedCount++;
                }
                // Re-evaluated after every device, and the runnables run in posting order, so the
                // last one posted reflects the final counts. Example: the first device is an
                // installment device, which posts hide, and the second is not, which posts show,
                // so the tabs end up shown.
                if (installmentItems.size() == deviceSerials.size()) {
                    _this.runOnUiThread(new HideSubscriptionTabsTask(this));
                }
                else {
                    _this.runOnUiThread(new ShowSubscriptionTabsTask(this));
                }
                // for these devices the stored dimension is one above the tier
                if (settings.getAutoRotate() || settings.getHd()) {
                    // A null dimension is treated as tier 0. Otherwise one is subtracted, so a
                    // stored 3 becomes tier 2.
                    Integer tier = (dimension != null) ? (dimension-1) : 0;
                    // Integer.equals compares by value, so the boxed tier matches the constant for
                    // any Integer holding 3.
                    if (new Integer(3).equals(tier)) {
                        if (_this.minTier == -1 || _this.minTier > 3)
                            _this.minTier = 3;
                        if (_this.maxTier == -1 || _this.maxTier < 3)
                            _this.maxTier = 3;
                    }
                    else if (new Integer(2).equals(tier)) {
                        if (_this.minTier == -1 || _this.minTier > 2)
                            _this.minTier = 2;
                        if (_this.maxTier == -1 || _this.maxTier < 2)
                            _this.maxTier = 2;
                    }
                    else if (new Integer(1).equals(tier)) {
                        if (_this.minTier == -1 || _this.minTier > 1)
                            _this.minTier = 1;
                        if (_this.maxTier == -1 || _this.maxTier < 1)
                            _this.maxTier = 1;
                    }
                    else {
                        _this.minTier = 0;
                        if (_this.maxTier < 0)
                            _this.maxTier = 0;
                    }
                }
                else {
                    // Devices without autoRotate or hd use the dimension itself as the tier.
                    // Example: a plain device with dimension 2 and an hd device with dimension 4
                    // give tiers 2 and 3, so minTier is 2 and maxTier is 3.
                    if (new Integer(3).equals(dimension)) {
                        if (_this.minTier == -1 || _this.minTier > 3)
                            _this.minTier = 3;
                        if (_this.maxTier == -1 || _this.maxTier < 3)
                            _this.maxTier = 3;
                    }
                    else if (new Integer(2).equals(dimension)) {
                        if (_this.minTier == -1 || _this.minTier > 2)
                            _this.minTier = 2;
                        if (_this.maxTier == -1 || _this.maxTier < 2)
                            _this.maxTier = 2;
                    }
                    else if (new Integer(1).equals(dimension)) {
                        if (_this.minTier == -1 || _this.minTier > 1)
                            _this.minTier = 1;
                        if (_this.maxTier == -1 || _this.maxTier < 1)
                            _this.maxTier = 1;
                    }
                    else {
                        _this.minTier = 0;
                        if (_this.maxTier < 0)
                            _this.maxTier = 0;
                    }
                }
            }

            // Posted once, after the loop, so the state updater sees the complete device and
            // installment lists.
            _this.runOnUiThread(new SubscriptionStateUpdater(_this));

            // Only when billing is available are the existing "subs" purchases queried.
            // PurchaseResultListener receives this task so it can reach the activity when the
            // asynchronous result arrives.
            if (InvidyoApplication.billingEnabled)
            {
                BillingClient billingClient = InvidyoApplication.billingClient;
                QueryPurchasesParams.Builder queryParams = QueryPurchasesParams.newBuilder();
                queryParams.setProductType("subs");
                billingClient.queryPurchasesAsync(queryParams.build(), new PurchaseResultListener(this));
            }
            // The null result reaches onPostExecute, where casting null to String is allowed.
            return null;
        }

        @Override
        public final void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        public final void onPostExecute(Object result)
        {
            super.onPostExecute((String) result);
            InAppSubscriptionActivity _this = InAppSubscriptionActivity.this;
            // Runs on the UI thread once loading ends and draws the features for whatever tab is
            // selected by then. With -1, no tab is highlighted.
            _this.showTierFeatures(_this.selectedTab);
        }
    }

    /**
     * Records the click together with period and level, then starts the purchase. When billing is
     * disabled, only the analytics event happens.
     */
    public static void startPurchase(InAppSubscriptionActivity activity) {

        HashMap params = new HashMap< String, Object>();
        // Any purchasePeriod other than 1 or 2 leaves the subscriptionPeriod key out of the event.
        if (activity.purchasePeriod == 1)
            params.put("subscriptionPeriod", "MONTHLY");
        else if (activity.purchasePeriod == 2)
            params.put("subscriptionPeriod", "YEARLY");
        params.put("subscriptionLevel", activity.selectedTab);
        activity.trackEvent("SubscriptionsViewPurchaseSubsClick", params);

        if (InvidyoApplication.billingEnabled) {
            // Cleared first so repeated clicks do not accumulate serials. It is then refilled with
            // one category per entry of deviceSerials.
            InvidyoApplication.selectedSerials.clear();
            for (int i = 0; i < activity.deviceSerials.size(); i++) {
                InvidyoApplication.selectedSerials.add(((Settings) activity.deviceSerials.get(i)).category);
            }

            // Stays null when the chosen period has no product object. A product whose purchase
            // field is null also yields null here.
            ProductDetails productDetails = null;
            if (activity.purchasePeriod == 1 && activity.monthlyProduct != null) {
                productDetails = activity.monthlyProduct.purchase;
            } else if (activity.purchasePeriod == 2 && activity.yearlyProduct != null) {
                productDetails = activity.yearlyProduct.purchase;
            }

            // Existing subscriptions are queried first. The PurchaseUpdateListener carries the
            // chosen ProductDetails so the purchase can proceed from that callback.
            if (productDetails != null) {
                BillingClient billingClient = InvidyoApplication.billingClient;
                QueryPurchasesParams.Builder queryParams = QueryPurchasesParams.newBuilder();
                queryParams.setProductType("subs");
                billingClient.queryPurchasesAsync(queryParams.build(), new PurchaseUpdateListener(activity, productDetails));
            } else {

                // The web store is opened in Turkish when the device language is "tr" and in
                // English for every other language.
                String locale = "en";
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("tr"))
                    locale = "tr";
                activity.trackEvent("BuySubscriptionClickNoInAppProduct", null);
                Uri uri = Uri.parse("https://shop.example/vms/store.htm?lang=" + locale + "&forceLogin=true");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Sets the visibility of the purchase-option views from the loaded products. It then shows at
     * most one device alert built from the device flags.
     */
    public static void updateSubscriptionState(InAppSubscriptionActivity activity) {
        // Hidden up front and re-shown only in the branch where there is no monthly product and
        // billing is disabled.
        activity.findViewById(R.id.purchase_from_invidyo_billing_exp).setVisibility(View.GONE);

        // When the already-owned panel is visible, every purchase option is hidden and the product
        // checks are skipped.
        if (activity.findViewById(R.id.subs_purchase_already_owned).getVisibility() != View.VISIBLE) {
            if (activity.yearlyProduct != null && activity.yearlyProduct.purchase != null) {
                activity.findViewById(R.id.subs_from_invidyo).setVisibility(View.GONE);
                activity.findViewById(R.id.yearly_line_1).setVisibility(View.VISIBLE);
            }
            else {
                activity.findViewById(R.id.subs_from_invidyo).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.subs_yearly_period).setVisibility(View.GONE);
                if (activity.monthlyProduct != null && activity.monthlyProduct.purchase != null)
                    activity.findViewById(R.id.purchase_from_invidyo_exp).setVisibility(View.VISIBLE);
                else
                    activity.findViewById(R.id.purchase_from_invidyo_exp).setVisibility(View.GONE);
            }

            // This block runs after the yearly one and can override it. Example: yearly present
            // but monthly missing first hides subs_from_invidyo, then shows it again here and
            // hides both period buttons.
            if (activity.monthlyProduct != null && activity.monthlyProduct.purchase != null) {
                ((TextView) activity.findViewById(R.id.purchase_subscription_text)).setText(R.string.subs_subscribe_now);
                activity.findViewById(R.id.subs_yearly_period).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.subs_monthly_period).setVisibility(View.VISIBLE);
            }
            else {
                activity.findViewById(R.id.subs_from_invidyo).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.subs_yearly_period).setVisibility(View.GONE);
                activity.findViewById(R.id.subs_monthly_period).setVisibility(View.GONE);
                if (!InvidyoApplication.billingEnabled)
                    activity.findViewById(R.id.purchase_from_invidyo_billing_exp).setVisibility(View.VISIBLE);
            }
        }
        else {
            activity.findViewById(R.id.subs_from_invidyo).setVisibility(View.GONE);
            activity.findViewById(R.id.subs_yearly_period).setVisibility(View.GONE);
            activity.findViewById(R.id.subs_monthly_period).setVisibility(View.GONE);
        }

        // Three name lists are built from separate passes over devices, one each for suspended,
        // pastDue and getMuted().
        ArrayList suspendedNames = new ArrayList(); // <String>
        for (Settings device : (ArrayList<Settings>) activity.devices) {
            if (device.suspended)
                suspendedNames.add(device.title);
        }
        ArrayList pastDueNames = new ArrayList(); // <String>
        for (Settings device : (ArrayList<Settings>) activity.devices) {
            if (device.pastDue)
                pastDueNames.add(device.title);
        }
        ArrayList installmentNames = new ArrayList(); // <String>
        for (Settings device : (ArrayList<Settings>) activity.devices) {
            if (device.getMuted())
                installmentNames.add(device.title);
        }

        // Only one alert is shown: suspended first, then past due, then installments
        if (suspendedNames.size() > 0) {
            activity.findViewById(R.id.subs_purchase_suspended).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.subs_purchase_installment_info).setVisibility(View.GONE);
            ((TextView) activity.findViewById(R.id.subs_suspended_text)).setText(
                    activity.getResources().getString(R.string.camera_suspended_detailed, TextUtils.join(",", suspendedNames)));
            activity.findViewById(R.id.subs_purchase_suspended).setOnClickListener(new SuspendedClickListener(activity, suspendedNames));
        }
        else if (pastDueNames.size() > 0) {
            activity.findViewById(R.id.subs_purchase_suspended).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.subs_purchase_installment_info).setVisibility(View.GONE);
            ((TextView) activity.findViewById(R.id.subs_suspended_text)).setText(
                    activity.getResources().getString(R.string.camera_past_due_detailed, TextUtils.join(",", pastDueNames)));
            activity.findViewById(R.id.subs_purchase_suspended).setOnClickListener(new PastDueClickListener(activity, pastDueNames));
        }
        else if (activity.installmentItems.size() > 0) {
            activity.findViewById(R.id.subs_purchase_installment_info).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.subs_purchase_suspended).setVisibility(View.GONE);
            ((TextView) activity.findViewById(R.id.subs_installment_info_text)).setText(
                    activity.getResources().getString(R.string.installment_info_text, TextUtils.join(",", installmentNames)));
            activity.findViewById(R.id.subs_purchase_installment_info).setOnClickListener(new InstallmentClickListener(activity, installmentNames));
        }
    }

    /**
     * Builds a JSON object such as {"userid":"u","domainid":"d","serials":["A1","B2"]} from the
     * app's ids and each serial's category. It returns null when either id is null or there are no
     * serials.
     */
    public final String buildSerialsJson()
    {
        if ((InvidyoApplication.userId == null) || (InvidyoApplication.domainId == null) || deviceSerials.isEmpty())
            return null;

        StringBuilder json = new StringBuilder("{\"userid\":\"");
        json.append(InvidyoApplication.userId).append("\",\"domainid\":\"");
        json.append(InvidyoApplication.domainId).append("\",");
        json.append("\"serials\":[");

        // This local list shadows the field. Each entry is the category wrapped in double quotes,
        // so the join below yields a valid string array.
        ArrayList deviceSerials = new ArrayList();
        for (int n = 0; n < this.deviceSerials.size(); ++n) {
            Settings settings = (Settings) this.deviceSerials.get(n);
            deviceSerials.add('\"' + settings.category + '\"');
        }

        json.append(TextUtils.join(",", deviceSerials));
        json.append("]}");

        return json.toString();
    }

    /**
     * Returns a new list, possibly empty, of products whose total slots and toIndex both match.
     * toIndex is unboxed, so it must be non-null on every product.
     */
    public final ArrayList findSubscriptions(int maxSlots, int index) {
        ArrayList result = new ArrayList(); // <Subscription>
        for (int i = 0; i < subscriptionItems.size(); i++) {
            Subscription item = (Subscription) subscriptionItems.get(i);
            if (item.getTotalSlots() == maxSlots && item.toIndex.intValue() == index) {
                result.add(item);
            }

        }
        return result;
    }

    /**
     * An exact title match wins. Otherwise the first group with a null or empty title serves as
     * the default. Example: groups "X" and "" with productName "Y" return the untitled group.
     */
    public final Folder findProductGroup(String productName) {

        if (productGroups == null)
            return null;

        for (int i = 0; i < productGroups.size(); i++) {
            Folder productGroup = (Folder) productGroups.get(i);
            if ( ( productGroup.title != null ) && (productGroup.title).equals(productName) ) {
                return productGroup;
            }
        }

        for (int i = 0; i < productGroups.size(); i++) {
            Folder productGroup = (Folder) productGroups.get(i);
            if ( ( productGroup.title == null ) || ( productGroup.title.equals("") ) ) {
                return productGroup;
            }
        }

        return null;
    }

    /**
     * Only delegates to the superclass, so results are handled there.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Merges the options of every device's product group for the given tier, then redraws the tab
     * highlight, the selection bar and the feature columns.
     */
    public final void showTierFeatures(int tier) {

        ArrayList productTierGroups = new ArrayList(); // <Folder>
        for (int i = 0; i < devices.size(); i++) {
            Settings device = (Settings) devices.get(i);
            // A group can be added more than once when devices share a category. The min and
            // false-sticky merge below give the same result with duplicates.
            if (findProductGroup(device.category) != null)
                productTierGroups.add(findProductGroup(device.category));
        }

        Option tierOptions = new Option();

        tierOptions.sortKey = tier;
        for (int i = 0; i < productTierGroups.size(); i++) {
            ArrayList items = ((Folder) productTierGroups.get(i)).items; // <Option>
            for (int j = 0; j < items.size(); j++) {
                Option item = (Option) items.get(j);
                // rank and timestamp keep the smallest value seen. Each Boolean is overwritten by
                // later items only while it is not FALSE. Example: shuffled values true, false,
                // true end as FALSE, because once FALSE it sticks.
                if (item.sortKey != null && (item.sortKey.equals(tier))) {
                    if ((tierOptions.rank == null) || (item.rank < tierOptions.rank))
                        tierOptions.rank = item.rank;
                    if ((tierOptions.timestamp == null) || (item.timestamp < tierOptions.timestamp))
                        tierOptions.timestamp = item.timestamp;
                    if (Boolean.FALSE.equals(tierOptions.favorite) == false)
                        tierOptions.favorite = item.favorite;
                    if (Boolean.FALSE.equals(tierOptions.subtitles) == false)
                        tierOptions.subtitles = item.subtitles;
                    if (Boolean.FALSE.equals(tierOptions.captions) == false)
                        tierOptions.captions = item.captions;
                    if (Boolean.FALSE.equals(tierOptions.shuffled) == false)
                        tierOptions.shuffled = item.shuffled;
                    if (Boolean.FALSE.equals(tierOptions.looped) == false)
                        tierOptions.looped = item.looped;
                    if (Boolean.FALSE.equals(tierOptions.autoPlay) == false)
                        tierOptions.autoPlay = item.autoPlay;
                    if (Boolean.FALSE.equals(tierOptions.selected) == false)
                        tierOptions.selected = item.selected;
                    if (Boolean.FALSE.equals(tierOptions.expanded) == false)
                        tierOptions.expanded = item.expanded;
                    if (Boolean.FALSE.equals(tierOptions.locked) == false)
                        tierOptions.locked = item.locked;
                    if (Boolean.FALSE.equals(tierOptions.muted) == false)
                        tierOptions.muted = item.muted;
                    if (Boolean.FALSE.equals(tierOptions.pinned) == false)
                        tierOptions.pinned = item.pinned;
                    if (Boolean.FALSE.equals(tierOptions.hidden) == false)
                        tierOptions.hidden = item.hidden;
                    if (Boolean.FALSE.equals(tierOptions.starred) == false)
                        tierOptions.starred = item.starred;
                    if (Boolean.FALSE.equals(tierOptions.archived) == false)
                        tierOptions.archived = item.archived;
                    if (Boolean.FALSE.equals(tierOptions.visible) == false)
                        tierOptions.visible = item.visible;
                }

            }

        }

        ((TextView) findViewById(R.id.subs_tab_1_text)).setTextColor(getResources().getColor(R.color.content_primary));
        ((TextView) findViewById(R.id.subs_tab_2_text)).setTextColor(getResources().getColor(R.color.content_primary));
        ((TextView) findViewById(R.id.subs_tab_3_text)).setTextColor(getResources().getColor(R.color.content_primary));

        ((RelativeLayout) findViewById(R.id.subs_tab_1_bar)).setBackground(getResources().getDrawable(R.color.border_primary));
        ((RelativeLayout) findViewById(R.id.subs_tab_2_bar)).setBackground(getResources().getDrawable(R.color.border_primary));
        ((RelativeLayout) findViewById(R.id.subs_tab_3_bar)).setBackground(getResources().getDrawable(R.color.border_primary));

        ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.subs_tab_selection_bar)).getLayoutParams();

        ConstraintLayout tabLayout = (ConstraintLayout) findViewById(R.id.subscription_tabs);
        ConstraintSet constraintSet = new ConstraintSet();
        // The current tab constraints are cloned so that only the selection bar's links change.
        // Sides 1 and 2 are ConstraintSet.LEFT and RIGHT, so the bar spans the chosen tab.
        constraintSet.clone(tabLayout);
        switch (tier) {
            // Below API 24 the _no_grad drawable variant is loaded instead of the regular
            // illustration.
            case 1 :
                ((ImageView) findViewById(R.id.illustration_dino)).setImageDrawable(getResources().getDrawable( (Build.VERSION.SDK_INT<24) ? R.drawable.ic_illustration_love_no_grad : R.drawable.ic_illustration_love ));
                ((ImageView) findViewById(R.id.subs_level_2_star)).setImageDrawable(getResources().getDrawable(R.drawable.ic_star_unselected));

                ((TextView) findViewById(R.id.subs_tab_1_text)).setTextColor(getResources().getColor(R.color.orange_highlight));

                ((TextView) findViewById(R.id.subs_inf_text)).setText(R.string.subs_info_text_top_24h);

                constraintSet.connect(R.id.subs_tab_selection_bar, 1, R.id.subs_tab_1, 1, 0);
                constraintSet.connect(R.id.subs_tab_selection_bar, 2, R.id.subs_tab_1, 2, 0);
                break;
            case 2 :
                ((ImageView) findViewById(R.id.illustration_dino)).setImageDrawable(getResources().getDrawable( (Build.VERSION.SDK_INT<24) ? R.drawable.ic_illustration_baby_care_no_grad : R.drawable.ic_illustration_baby_care ));
                ((ImageView) findViewById(R.id.subs_level_2_star)).setImageDrawable(getResources().getDrawable(R.drawable.ic_star_v2));

                ((TextView) findViewById(R.id.subs_tab_2_text)).setTextColor(getResources().getColor(R.color.orange_highlight));

                ((TextView) findViewById(R.id.subs_inf_text)).setText(R.string.subs_info_text_top_7d);

                constraintSet.connect(R.id.subs_tab_selection_bar, 1, R.id.subs_tab_2, 1, 0);
                constraintSet.connect(R.id.subs_tab_selection_bar, 2, R.id.subs_tab_2, 2, 0);
                break;
            case 3 :
                ((ImageView) findViewById(R.id.illustration_dino)).setImageDrawable(getResources().getDrawable( (Build.VERSION.SDK_INT<24) ? R.drawable.ic_illustration_well_being_no_grad : R.drawable.ic_illustration_well_being ));
                ((ImageView) findViewById(R.id.subs_level_2_star)).setImageDrawable(getResources().getDrawable(R.drawable.ic_star_unselected));

                ((TextView) findViewById(R.id.subs_tab_3_text)).setTextColor(getResources().getColor(R.color.orange_highlight));

                ((TextView) findViewById(R.id.subs_inf_text)).setText(R.string.subs_info_text_top_30d);

                constraintSet.connect(R.id.subs_tab_selection_bar, 1, R.id.subs_tab_3, 1, 0);
                constraintSet.connect(R.id.subs_tab_selection_bar, 2, R.id.subs_tab_3, 2, 0);
                break;
            // Any other tier leaves all three tabs in the neutral color and the bar constraints
            // unchanged.
            default :
                break;
        }
        constraintSet.applyTo(tabLayout);

        // ChangeBounds lasts 600 ms, and the overshoot interpolator makes the bar move slightly
        // past its target before settling.
        Transition transition = new ChangeBounds();
        transition.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
        transition.setDuration(600);
        TransitionManager.beginDelayedTransition(tabLayout, transition);



        final LinearLayout featureListLeft = (LinearLayout) findViewById(R.id.subscription_feature_list);
        final LinearLayout featureListRight = (LinearLayout) findViewById(R.id.subscription_feature_list_right);

        // Items alternate between the two columns: the first goes left, the next right, and so on.
        // This flag is flipped after each added item.
        boolean left = true;

        // Cleared on every call so that switching tabs never stacks items from earlier tiers.
        featureListLeft.removeAllViews();
        featureListRight.removeAllViews();


        // rank stays null when no item matched the tier, and then both columns stay empty.
        if (tierOptions.rank != null) {

            // Values up to 24 are shown in hours and larger ones in days after dividing by 24.
            // Example: 12 gives "12 hours" and 72 gives "3 days".
            String rank = (tierOptions.rank <= 24) ? ( tierOptions.rank + " " + getResources().getText(R.string.hours)) : ( (String.valueOf(tierOptions.rank / 24)) + " " + getResources().getText(R.string.days)) ;

            // Dividing by 3,600,000 turns milliseconds into hours. Example: 86,400,000 gives "24
            // hours".
            String memoryText = ( (String.valueOf(tierOptions.timestamp / 3600000)) + " " + getResources().getText(R.string.hours));
            if (tierOptions.shuffled) {
                addFeatureItem(left ? featureListLeft : featureListRight, getResources().getString(R.string.sub_automaticSleep) , null, R.drawable.ic_menu_sleep_v3);
                left = !left;
            }

            // At most one cry feature is listed, in the order insight, then graphs, then plain
            // detection.
            if (tierOptions.selected != null && tierOptions.selected) {
                addFeatureItem(left ? featureListLeft : featureListRight, getResources().getString(R.string.sub_cryInsight), null, R.drawable.ic_menu_cry_v3);
                left = !left;
            }
            else if (tierOptions.expanded != null && tierOptions.expanded) {
                addFeatureItem(left ? featureListLeft : featureListRight, getResources().getString(R.string.sub_cryGraphs), null, R.drawable.ic_menu_cry_v3);
                left = !left;
            }
            else if (tierOptions.locked) {
                addFeatureItem(left ? featureListLeft : featureListRight, getResources().getString(R.string.sub_cryDetection), null, R.drawable.ic_menu_cry_v3);
                left = !left;
            }

            if (tierOptions.pinned) {
                addFeatureItem(left ? featureListLeft : featureListRight, getResources().getString(R.string.sub_faceRecognition), null, R.drawable.ic_menu_face_v3);
                left = !left;
            }

            if (tierOptions.hidden) {
                addFeatureItem(left ? featureListLeft : featureListRight, getResources().getString(R.string.sub_smileDetection), null, R.drawable.ic_menu_smile_v3);
                left = !left;
            }

            if (tierOptions.archived) {
                addFeatureItem(left ? featureListLeft : featureListRight, getResources().getString(R.string.sub_coughingDetection), null, R.drawable.ic_filter_cough_v3);
                left = !left;
            }

            // These three items are always listed when rank is set. Event recording and summaries
            // share the rank text.
            addFeatureItem(left ? featureListLeft : featureListRight, getResources().getString(R.string.sub_event_recording), rank, R.drawable.ic_menu_live);
            left = !left;

            addFeatureItem(left ? featureListLeft : featureListRight, getResources().getString(R.string.sub_summaries), rank, R.drawable.ic_menu_summary_v3);
            left = !left;

            addFeatureItem(left ? featureListLeft : featureListRight, getResources().getString(R.string.sub_memories), memoryText, R.drawable.ic_menu_memory_v3);
            left = !left;

            // The separator is hidden on the last child of each column so neither list ends with a
            // divider.
            if (featureListLeft.getChildCount() > 0)
                featureListLeft.getChildAt(featureListLeft.getChildCount() - 1).findViewById(R.id.feature_seperator).setVisibility(View.GONE);
            if (featureListRight.getChildCount() > 0)
                featureListRight.getChildAt(featureListRight.getChildCount() - 1).findViewById(R.id.feature_seperator).setVisibility(View.GONE);
        }
    }

    /**
     * Inflates one feature row and appends it to parent. The layout variant is picked by the value
     * FlagUtils.ordinal(1) returns, and each variant must contain the feature_name,
     * feature_seperator, feature_duration and feature_icon views.
     */
    public final void addFeatureItem(LinearLayout parent, String feature, String duration, Integer imageRes) {

        View item = null;
        switch (FlagUtils.ordinal(1)) {
            case 0 :
                // With a null root, the inflater drops the root layout params from the XML.
                // addView then gives the row the parent LinearLayout's default params.
                item = getLayoutInflater().inflate(R.layout.subscription_feature_item_v2, null);
                break;
            case 1 :
                item = getLayoutInflater().inflate(R.layout.subscription_feature_item_lower, null);
                break;
            case 2 :
                item = getLayoutInflater().inflate(R.layout.subscription_feature_item_basic, null);
                break;
            case 3 :
                item = getLayoutInflater().inflate(R.layout.subscription_feature_item_disclaimer, null);
                break;
            default :
                break;
        }

        ((TextView) item.findViewById(R.id.feature_name)).setText(feature);
        ((TextView) item.findViewById(R.id.feature_name)).setVisibility(View.VISIBLE);
        // The separator is shown on every new row. showTierFeatures hides it again on the last row
        // of each column.
        item.findViewById(R.id.feature_seperator).setVisibility(View.VISIBLE);

        if (duration != null) {
            ((TextView) item.findViewById(R.id.feature_duration)).setVisibility(View.VISIBLE);
            ((TextView) item.findViewById(R.id.feature_duration)).setText(duration);
        }
        else
            ((TextView) item.findViewById(R.id.feature_duration)).setVisibility(View.GONE);

        // With a null imageRes, the icon keeps whatever visibility and image the layout defines.
        if (imageRes != null) {
            ((ImageView) item.findViewById(R.id.feature_icon)).setImageResource(imageRes);
            ((ImageView) item.findViewById(R.id.feature_icon)).setVisibility(View.VISIBLE);
        }

        parent.addView(item);
    }

    /**
     * Selecting the already active tab does nothing.
     */
    public final void selectTab(int tabId) {
        if (selectedTab == tabId)
            return;

        selectedTab = tabId;

        // On the UI thread, runOnUiThread runs the updater immediately rather than queueing it.
        runOnUiThread(new SubscriptionStateUpdater(this));

        // Before loading ends, the redraw is skipped. onPostExecute draws the stored selectedTab
        // later instead.
        if (productGroups != null)
            showTierFeatures(selectedTab);
    }

    @Override
    public final void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The layout must be set before setupMenuListeners and before any findViewById below.
        setContentView(R.layout.activity_in_app_subscription_v5);

        setupMenuListeners();

        // The thread pool executor lets this load run in parallel with other AsyncTasks instead of
        // waiting in the default serial queue.
        new SubscriptionLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        ((TextView) findViewById(R.id.cam_title_text)).setText(R.string.invidyoplus);

        // Opens the web store in the same way as startPurchase's fallback when no in-app product
        // exists.
        findViewById(R.id.purchase_from_invidyo_button).setOnClickListener(new View.OnClickListener()
        {
           public void onClick(View view)
           {
               String locale = "en";
               if (Locale.getDefault().getLanguage().equalsIgnoreCase("tr"))
                   locale = "tr";
               trackEvent("BuySubscriptionClickNoInAppProduct", null);
               Uri uri = Uri.parse("https://shop.example/vms/store.htm?lang=" + locale + "&forceLogin=true");

               Intent intent = new Intent(Intent.ACTION_VIEW, uri);
               startActivity(intent);
           }
        });
        findViewById(R.id.purchase_monthly_subscription).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The period is stored before startPurchase runs because that method reads it from
                // the activity.
                purchasePeriod = 1;
                startPurchase(InAppSubscriptionActivity.this);
            }
        });
        findViewById(R.id.purchase_yearly_subscription).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                purchasePeriod = 2;
                startPurchase(InAppSubscriptionActivity.this);
            }
        });

        // Each tab logs the same analytics event and then passes its number, 1 to 3, to selectTab.
        findViewById(R.id.subs_tab_1).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                trackEvent("SubscriptionsViewSubscriptionTypeClick", null);
                selectTab(1);
            }
        });
        findViewById(R.id.subs_tab_2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                trackEvent("SubscriptionsViewSubscriptionTypeClick", null);
                selectTab(2);
            }
        });
        findViewById(R.id.subs_tab_3).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                trackEvent("SubscriptionsViewSubscriptionTypeClick", null);
                selectTab(3);
            }
        });

        ((TextView) findViewById(R.id.monthly_billing_orig_price)).setPaintFlags(((TextView) findViewById(R.id.monthly_billing_orig_price)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ((TextView) findViewById(R.id.yearly_billing_orig_price)).setPaintFlags(((TextView) findViewById(R.id.monthly_billing_orig_price)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


        // The policy and terms buttons each log their own event and open a page in an external
        // viewer.
        findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                trackEvent("SubscriptionsViewPrivacyPolicyClick", null);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/en/privacy-policy"));
                startActivity(intent);
            }
        });
        findViewById(R.id.terms_of_use).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                trackEvent("SubscriptionsViewTermsOfUseClick", null);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/en/terms-use"));
                startActivity(intent);
            }
        });

        findViewById(R.id.manage_subscription).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                trackEvent("SubscriptionsViewTermsOfUseClick", null);
                // skuId is concatenated into the management page query together with the app's
                // package name.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + skuId + "&package=tr.com.obbetec.invidyo"));
                startActivity(intent);
            }
        });

    }

    @Override
    public final void onResume() {
        super.onResume();

        trackEvent("SubscriptionsViewOpened", null);

        // The flag is cleared before restarting so the new instance does not restart again when it
        // resumes.
        if (InvidyoApplication.restartPending) {
            InvidyoApplication.restartPending = false;

            Intent restartIntent = new Intent();
            restartIntent.setClass(this, ((Object) this).getClass());

            // The same activity class is started again. CLEAR_TOP removes instances above an
            // existing one in the task, NO_ANIMATION suppresses the transition, and NEW_TASK is
            // also set.
            startActivity(restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            // Only selectedTab is saved. All loaded data is fetched again by the load task that
            // onCreate starts.
            bundle.putInt("selectedTab", selectedTab);
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle bundle) {

        super.onRestoreInstanceState(bundle);
        if (bundle != null) {
            // Defaults to -1 (no tab) when the key is absent.
            selectedTab = bundle.getInt("selectedTab", -1);
        }
    }



    /**
     * Formats a price as a currency code followed by a Float. An amount stored in millionths is
     * divided by 1,000,000 and multiplied by subs_class, and also by 12 when yearly.
     */
    public static String formatPrice(InAppSubscriptionActivity subscriptionActivity, long value, int subs_class, boolean yearly) {
        String result;
        // For a monthly price equal to the base value the result is an empty string, so no price
        // text is produced for that case.
        if (!yearly && subscriptionActivity.baseProduct.getPurchaseTime() == value) {
            result = "";
        }
        else {
            // Example: a base value of 5,000,000 with subs_class 2 gives 5.0 × 2 = 10.0, and the
            // yearly case gives 5.0 × 12 × 2 = 120.0.
            Float subTotal = (subscriptionActivity.baseProduct.getPurchaseTime() / 1000000.0f) * (float) subs_class;
            if (yearly)
                subTotal = (subscriptionActivity.baseProduct.getPurchaseTime() / 1000000.0f) * 12.0f * (float) subs_class;
            // The currency code comes from the last pricing phase of the base product's first
            // subscription offer.
            String currency = ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) subscriptionActivity.baseProduct.purchase.getSubscriptionOfferDetails().get(0)).getPricingPhases().getPricingPhaseList().get(((ProductDetails.SubscriptionOfferDetails) subscriptionActivity.baseProduct.purchase.getSubscriptionOfferDetails().get(0)).getPricingPhases().getPricingPhaseList().size() - 1)).getPriceCurrencyCode();
            // Float's string form is appended directly, so 10.0 with code USD becomes "USD10.0".
            result = currency + subTotal;
        }
        return result;
    }

}
