/*
 * Runs the Plus subscription offer shown at the end of setup. onCreateView binds the views, wires
 * the skip button and starts LoadProductsTask on the thread pool. The task reads subscriptions,
 * products and streams from InvidyoApi, works out the retention tier the offer targets, and asks
 * the billing client for details of the matching products through SubscriptionListListener;
 * otherwise it returns "hide", and onPostExecute sends the user to the camera view.
 * ProductUiUpdater later fills the page by calling the static findFeaturePlan and
 * applyPlanFeatures, which add rows through addFeatureRow. onResume and onHiddenChanged switch the
 * page to its purchase-complete state when the shared purchaseCompleted flag is set, and clear the
 * flag.
 */
package setup;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;

import app.api.BaseAsyncTask;
import app.api.InvidyoApi;
import app.model.Folder;
import app.model.Option;
import app.model.Settings;
import app.model.Subscription;

import java.util.ArrayList;
import java.util.List;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public class PlusOnboardingFragment extends SetupBaseFragment {

    /**
     * Views are public so that ProductUiUpdater and the static helpers can fill them from outside;
     * they are null until onCreateView has run.
     */
    public ImageView topImage;
    public TextView titleLine1;
    public TextView titleLine2;
    public TextView titleLine3;
    public TextView relatedCamsTitle;
    public TextView relatedCams;
    public TextView disclaimer;
    public Button nextButton, negativeButton;
    public ScrollView featuresBox;
    public LinearLayout featureList;

    public PlusOnboardingFragment() {

    }

    // Returns the plan with the given id, or else the first plan without an id.
    public static Folder findFeaturePlan(PlusOnboardingFragment fragment, String planId, List plans) {
        // The list is read in two passes, so an exact title match wins even when an untitled plan
        // comes earlier: for [untitled, "gold"] and planId "gold" the second entry is returned. A
        // null list, or a list with neither kind of plan, gives null.
        if (plans != null) {
            for (Folder plan : (List<Folder>) plans) {
                String id = plan.title;
                if (id != null && id.equals(planId)) {
                    return plan;
                }
            }
            for (Folder plan : (List<Folder>) plans) {
                String id = plan.title;
                if (id == null || id.equals("")) {
                    return plan;
                }
            }
            return null;
        }
        return null;
    }

    // Merges the options of the given plan level and lists the resulting features.
    public static void applyPlanFeatures(PlusOnboardingFragment fragment, int planLevel, Folder plan) {
        // Only the fields below are ever set on merged, starting from all unset except the plan
        // level (sortKey), and only options whose sortKey equals the requested level are folded
        // in. rank holds the retention hours and timestamp the memory duration.
        Option merged = new Option();
        merged.sortKey = planLevel;
        // plan.items is cast to a list of Option, so every entry must be an Option; options of
        // other levels are skipped.
        for (Option option : (ArrayList<Option>) plan.items) {
            Integer level = option.sortKey;
            if (level != null && level.equals(planLevel)) {
                // Keeps the smallest rank among the matching options, e.g. 72 and 48 give 48; the
                // first matching option always sets it because merged.rank starts null.
                if (merged.rank == null || option.rank.intValue() < merged.rank.intValue()) {
                    merged.rank = option.rank;
                }
                // The same minimum rule applies to timestamp, so the shortest memory duration
                // wins.
                if (merged.timestamp == null || option.timestamp < merged.timestamp) {
                    merged.timestamp = option.timestamp;
                }
                // once a matching option turns a feature off, it stays off
                Boolean off = Boolean.FALSE;
                // Until a FALSE arrives, each matching option overwrites the flag, null included:
                // TRUE then null leaves null, while TRUE, FALSE, TRUE leaves FALSE.
                if (!off.equals(merged.favorite)) {
                    merged.favorite = option.favorite;
                }
                if (!off.equals(merged.subtitles)) {
                    merged.subtitles = option.subtitles;
                }
                if (!off.equals(merged.captions)) {
                    merged.captions = option.captions;
                }
                if (!off.equals(merged.shuffled)) {
                    merged.shuffled = option.shuffled;
                }
                if (!off.equals(merged.looped)) {
                    merged.looped = option.looped;
                }
                if (!off.equals(merged.autoPlay)) {
                    merged.autoPlay = option.autoPlay;
                }
                if (!off.equals(merged.selected)) {
                    merged.selected = option.selected;
                }
                if (!off.equals(merged.expanded)) {
                    merged.expanded = option.expanded;
                }
                if (!off.equals(merged.locked)) {
                    merged.locked = option.locked;
                }
                if (!off.equals(merged.muted)) {
                    merged.muted = option.muted;
                }
                if (!off.equals(merged.pinned)) {
                    merged.pinned = option.pinned;
                }
                if (!off.equals(merged.hidden)) {
                    merged.hidden = option.hidden;
                }
                if (!off.equals(merged.starred)) {
                    merged.starred = option.starred;
                }
                if (!off.equals(merged.archived)) {
                    merged.archived = option.archived;
                }
                if (!off.equals(merged.visible)) {
                    merged.visible = option.visible;
                }
            }
        }
        // Rows are added only when some matching option supplied a rank; otherwise the
        // list is left as it was.
        if (merged.rank != null) {
            // Padding views frame the rows at the top and bottom. This method removes nothing from
            // featureList, so a second call appends a second set of rows.
            View topPadding = fragment.getLayoutInflater().inflate(R.layout.subscription_feature_item_setup_padding_v2, null);
            fragment.featureList.addView(topPadding);
            String retention;
            // Up to 24 the rank is shown in hours, above that in whole days with truncation: 24
            // shows 24 with the hours text, 72 shows 3 with the days text, and 36 truncates to 1.
            if (merged.rank.intValue() <= 24) {
                retention = merged.rank + " " + fragment.getResources().getText(R.string.hours);
            } else {
                retention = String.valueOf(merged.rank.intValue() / 24) + " "
                        + fragment.getResources().getText(R.string.days);
            }
            // timestamp is divided by 3600000 (milliseconds per hour), truncated, e.g.
            // 86400000 gives "24" hours.
            String memoryRetention = String.valueOf(merged.timestamp.longValue() / 3600000L) + " " + fragment.getResources().getText(R.string.hours);
            if (merged.shuffled) {
                fragment.addFeatureRow(fragment.featureList, fragment.getResources().getString(R.string.sub_automaticSleep), null, R.drawable.ic_menu_sleep_v3);
            }
            // At most one cry row is added. Insight wins over graphs and graphs win over plain
            // detection, so a plan with selected TRUE shows only the insight row.
            Boolean cryInsight = merged.selected;
            if (cryInsight != null && cryInsight) {
                fragment.addFeatureRow(fragment.featureList, fragment.getResources().getString(R.string.sub_cryInsight), null, R.drawable.ic_menu_cry_v3);
            } else {
                Boolean cryGraphs = merged.expanded;
                if (cryGraphs != null && cryGraphs) {
                    fragment.addFeatureRow(fragment.featureList, fragment.getResources().getString(R.string.sub_cryGraphs), null, R.drawable.ic_menu_cry_v3);
                } else if (merged.locked) {
                    fragment.addFeatureRow(fragment.featureList, fragment.getResources().getString(R.string.sub_cryDetection), null, R.drawable.ic_menu_cry_v3);
                }
            }
            if (merged.pinned) {
                fragment.addFeatureRow(fragment.featureList, fragment.getResources().getString(R.string.sub_faceRecognition), null, R.drawable.ic_menu_face_v3);
            }
            if (merged.hidden) {
                fragment.addFeatureRow(fragment.featureList, fragment.getResources().getString(R.string.sub_smileDetection), null, R.drawable.ic_menu_smile_v3);
            }
            if (merged.archived) {
                fragment.addFeatureRow(fragment.featureList, fragment.getResources().getString(R.string.sub_coughingDetection), null,
                        R.drawable.ic_filter_cough_v3);
            }
            // The recording, summary and memory rows are added whenever a rank exists. The first
            // two share the retention text, and memories use the hour count derived from
            // timestamp.
            fragment.addFeatureRow(fragment.featureList, fragment.getResources().getString(R.string.sub_event_recording), retention, R.drawable.ic_menu_live);
            fragment.addFeatureRow(fragment.featureList, fragment.getResources().getString(R.string.sub_summaries), retention, R.drawable.ic_menu_summary_v3);
            fragment.addFeatureRow(fragment.featureList, fragment.getResources().getString(R.string.sub_memories), memoryRetention, R.drawable.ic_menu_memory_v3);
            View bottomPadding = fragment.getLayoutInflater().inflate(R.layout.subscription_feature_item_setup_padding_v2, null);
            fragment.featureList.addView(bottomPadding);
        }
        // Called even when no rows were added.
        fragment.featureList.requestLayout();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // rootView is inherited from SetupBaseFragment; ProductUiUpdater sets it visible once the
        // offer is filled in.
        rootView = inflater.inflate(R.layout.fragment_setup_invidyo_plus_v2, container, false);

        nextButton = (Button)rootView.findViewById(R.id.next_button);
        negativeButton = (Button)rootView.findViewById(R.id.negative_button);
        featuresBox = (ScrollView) rootView.findViewById(R.id.invidyo_plus_features_box);
        featureList = (LinearLayout) rootView.findViewById(R.id.subscription_feature_list);

        topImage = (ImageView) rootView.findViewById(R.id.top_image);
        titleLine1 = (TextView) rootView.findViewById(R.id.invidyo_plus_text_line_1);
        titleLine2 = (TextView) rootView.findViewById(R.id.invidyo_plus_text_line_2);
        titleLine3 = (TextView) rootView.findViewById(R.id.invidyo_plus_text_line_3);
        relatedCamsTitle = rootView.findViewById(R.id.onboarding_relatedcams_title);
        relatedCams = rootView.findViewById(R.id.onboarding_relatedcams);
        disclaimer = rootView.findViewById(R.id.onboarding_disclaimer);
        // Skipping logs the event, opens the camera view and finishes the hosting activity so that
        // it leaves the back stack.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBaseActivity().trackEvent("TrySubscriptionViewSkipSubscriptionClicked", null);
                openWatchCamera();
                getBaseActivity().finish();
            }
        });

        // The page's content depends on this task, which decides between showing the offer through
        // the billing callback and leaving for the camera view.
        LoadProductsTask task = new LoadProductsTask(nextButton);
        getBaseActivity().addTask(task);
        // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of waiting on
        // the default serial executor; the empty String array is the argument list doInBackground
        // receives.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

        return rootView;
    }

    /**
     * Carries over the notification stream id and type kept by the setup activity. This method
     * does not finish the current activity: the skip and done handlers call finish themselves,
     * while the "hide" and failure paths do not.
     */
    public void openWatchCamera() {
        Intent intent = new Intent(getActivity(), WatchCameraActivity.class);
        Bundle b = new Bundle();
        b.putString("notificationStreamId", getSetupActivity().notificationStreamId2);
        b.putString("notificationType", getSetupActivity().notificationType2);
        intent.putExtras(b);
        // CLEAR_TOP removes activities above an existing WatchCameraActivity in the task instead
        // of stacking a second one, and NO_ANIMATION suppresses the transition.
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page is locked to portrait when the fragment is created.
        getActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    public void onViewStateRestored (Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
    }

    public void onSaveInstanceState (Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
        // Progress, keyboard and buttons are updated only while the fragment is visible; the
        // purchase check below runs either way.
        if(!isHidden()) {
            getSetupActivity().setProgressStep(-1);
            hideKeyboard();
            updateButtons();
        }
        // The flag is static and shared, so it is cleared on first read and the page switches only
        // once. PurchaseUpdateListener sets it false before each billing flow, so it reads true
        // here only if it is set again after a launch.
        if (InvidyoApplication.purchaseCompleted) {
            InvidyoApplication.purchaseCompleted = false;
            topImage.setImageDrawable(getResources().getDrawable(R.drawable.plus_purchase_complete));
            titleLine1.setText(getResources().getText(R.string.purchase_congrats));
            titleLine3.setText(getResources().getText(R.string.purchase_congrats_2));
            titleLine2.setVisibility(View.INVISIBLE);
            disclaimer.setVisibility(View.INVISIBLE);
            negativeButton.setVisibility(View.GONE);

            nextButton.setText(getResources().getString(R.string.done));
            // Replaces the buy listener, so after a purchase the main button only goes on to the
            // camera view and finishes the activity.
            nextButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    openWatchCamera();
                    getBaseActivity().finish();
                }
            });
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Repeats the purchase-complete switch from onResume for show/hide transactions, where
        // onResume is not called again; a change to either block belongs in both.
        if (!hidden){
            if (InvidyoApplication.purchaseCompleted) {
                InvidyoApplication.purchaseCompleted = false;
                topImage.setImageDrawable(getResources().getDrawable(R.drawable.plus_purchase_complete));
                titleLine1.setText(getResources().getText(R.string.purchase_congrats));
                titleLine3.setText(getResources().getText(R.string.purchase_congrats_2));
                titleLine2.setVisibility(View.INVISIBLE);
                disclaimer.setVisibility(View.INVISIBLE);
                negativeButton.setVisibility(View.GONE);

                nextButton.setText(getResources().getString(R.string.done));
                nextButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        openWatchCamera();
                        getBaseActivity().finish();
                    }
                });
            }
            // Unlike onResume, this resets the progress step even when the purchase switch runs,
            // and it leaves the buttons and keyboard alone.
            getSetupActivity().setProgressStep(-1);
        }
    }

    public void addFeatureRow(LinearLayout featureList, String featureName, String featureDuration, Integer featureIcon) {
        // Each call inflates a new row and appends it to the given list, so rows appear in the
        // order of the calls.
        View featureItem = getLayoutInflater().inflate(R.layout.subscription_feature_item_setup_v2, null);
        TextView t2 = (TextView)featureItem.findViewById(R.id.feature_name);
        t2.setText(featureName);
        ((TextView)featureItem.findViewById(R.id.feature_name)).setVisibility(View.VISIBLE);
        featureItem.findViewById(R.id.feature_seperator).setVisibility(View.VISIBLE);
        // A null duration hides the duration view with GONE so it takes no space; a null icon
        // leaves the icon view as the layout defines it.
        if (featureDuration != null) {
            ((TextView)featureItem.findViewById(R.id.feature_duration)).setVisibility(View.VISIBLE);
            ((TextView)featureItem.findViewById(R.id.feature_duration)).setText(featureDuration);
        } else {
            ((TextView)featureItem.findViewById(R.id.feature_duration)).setVisibility(View.GONE);
        }
        if (featureIcon != null) {
            ((ImageView)featureItem.findViewById(R.id.feature_icon)).setVisibility(View.VISIBLE);
            ((ImageView)featureItem.findViewById(R.id.feature_icon)).setImageResource(featureIcon);
        }
        featureList.addView(featureItem);
    }

    /**
     * Background half of the page, which picks the product to offer or returns "hide". fragment is
     * the enclosing PlusOnboardingFragment, kept as a field so ProductUiUpdater can reach it
     * through the task. button is the next button, which the updater shows and wires to the buy
     * action.
     */
    public final class LoadProductsTask extends BaseAsyncTask {

        public final View button;
        public final PlusOnboardingFragment fragment = PlusOnboardingFragment.this;

        public LoadProductsTask(Button button) {
            this.button = button;
        }

        @Override
        public final Object doInBackground(Object[] arg) {
            String[] url = (String[])arg;
            // All three calls run on the background thread. A null stream list is treated as
            // empty, while a null products list leads to "hide" further down.
            ArrayList<Folder> subscriptions = (ArrayList<Folder>) InvidyoApi.getSubscriptions(getSetupActivity());
            ArrayList<Subscription> products = (ArrayList<Subscription>) InvidyoApi.getAndroidProducts(getBaseActivity());
            ArrayList<Settings> streamList = (ArrayList<Settings>) InvidyoApi.getStreamList(false, true, false, false,false,getBaseActivity());
            if (streamList == null) {
                streamList = new ArrayList<Settings>();
            }
            // shortest and longest retention in days over all streams
            int initialMinRetention = -1, initialMaxRetention = -1;
            // sensorIndex ends as the number of streams, each counted whatever its tier, and a
            // product's fromIndex must equal it for that product to be offered.
            int sensorIndex = 0;

            for (Settings ss : streamList) {
                String name = ss.language2;
                // For streams with auto-rotate or HD set, the tier is dimension minus one (a null
                // dimension gives 0); otherwise it is the dimension itself. Tier 1 maps to 1 day,
                // 2 to 7 and 3 to 30, so dimension 3 with HD set counts as 7 days.
                if (ss.getAutoRotate() || ss.getHd()) {
                    int signedIndex = (ss.dimension != null) ? ss.dimension -1 :0;
                    if (Integer.valueOf(1).equals(signedIndex)) {
                        if (initialMinRetention == -1 || initialMinRetention > 1) initialMinRetention = 1;
                        if (initialMaxRetention == -1 || initialMaxRetention < 1) initialMaxRetention = 1;
                    }  else if (Integer.valueOf(2).equals(signedIndex)) {
                        if (initialMinRetention == -1 || initialMinRetention > 7) initialMinRetention = 7;
                        if (initialMaxRetention == -1 || initialMaxRetention < 7) initialMaxRetention = 7;
                    } else if (Integer.valueOf(3).equals(signedIndex)) {
                        if (initialMinRetention == -1 || initialMinRetention > 30) initialMinRetention = 30;
                        if (initialMaxRetention == -1 || initialMaxRetention < 30) initialMaxRetention = 30;
                    } else {
                        // A stream without a tier forces the minimum to 0 and lifts only an unset
                        // maximum to 0, so one such stream among 30-day streams gives minimum 0
                        // and maximum 30 in either order.
                        if (initialMaxRetention < 0) initialMaxRetention = 0;
                        initialMinRetention = 0;
                    }
                } else {
                    if (Integer.valueOf(1).equals(ss.dimension)) {
                        if (initialMinRetention == -1 || initialMinRetention > 1) initialMinRetention = 1;
                        if (initialMaxRetention == -1 || initialMaxRetention < 1) initialMaxRetention = 1;
                    }  else if (Integer.valueOf(2).equals(ss.dimension)) {
                        if (initialMinRetention == -1 || initialMinRetention > 7) initialMinRetention = 7;
                        if (initialMaxRetention == -1 || initialMaxRetention < 7) initialMaxRetention = 7;
                    } else if (Integer.valueOf(3).equals(ss.dimension)) {
                        if (initialMinRetention == -1 || initialMinRetention > 30) initialMinRetention = 30;
                        if (initialMaxRetention == -1 || initialMaxRetention < 30) initialMaxRetention = 30;
                    } else {
                        if (initialMaxRetention < 0) initialMaxRetention = 0;
                        initialMinRetention = 0;
                    }
                }
                sensorIndex++;
            }
            // The maximum is raised to at least 7, so it ends as 7 or 30; an empty stream list
            // gives minimum -1 and maximum 7.
            if (initialMaxRetention <= 7) {
                initialMaxRetention = 7;
            }

            // An offer exists only when the minimum is below the maximum. Streams at 1 and 30 days
            // give maximum 30 and go on, while streams all at 30 days, or a single 7-day stream,
            // give equal values and "hide".
            if (initialMinRetention < initialMaxRetention) {
                final ArrayList<Subscription> pendingProducts = new ArrayList<Subscription>();
                final ArrayList<String> prdtIndex = new ArrayList<>();
                if (products != null) {
                    for (Subscription sp : products) {
                        // A product qualifies only when its total slots equal the maximum tier,
                        // its toIndex is 1 and its fromIndex equals the stream count; e.g. two
                        // streams with maximum 30 need a product with 30 slots and fromIndex 2.
                        if (sp.getTotalSlots() == initialMaxRetention && sp.toIndex == 1 && sp.fromIndex == sensorIndex) {
                            prdtIndex.add(sp.note);
                            pendingProducts.add(sp);
                        }
                    }
                    if (pendingProducts.size() == 0) {
                        return "hide";
                    }
                    // Each selected product's note is requested as a subscription-type product id.
                    ArrayList skuList = new ArrayList<>();
                    for (String pid4 : prdtIndex) {
                        QueryProductDetailsParams.Product.Builder skuListItem = QueryProductDetailsParams.Product.newBuilder();
                        skuListItem.setProductId(pid4);
                        skuListItem.setProductType("subs");
                        skuList.add(skuListItem.build());
                    }

                    ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.copyOf(skuList);
                    QueryProductDetailsParams.Builder queryParams = QueryProductDetailsParams.newBuilder();
                    queryParams.setProductList(productList);

                    // The answer arrives asynchronously at SubscriptionListListener, which carries
                    // this task, the selected products, the streams and the subscriptions; the
                    // empty return below keeps the user on the page while that answer is pending.
                    InvidyoApplication.billingClient.queryProductDetailsAsync(queryParams.build(), new SubscriptionListListener(LoadProductsTask.this, pendingProducts, streamList, subscriptions));

                } else {
                    return "hide";
                }

            } else {
                return "hide";
            }

            return "";
        }

        @Override
        public final void onPostExecute(Object args) {

            String token = (String)args;

            super.onPostExecute(token);

            // "hide" sends the user to the camera view without finishing the activity; any other
            // result, here "", leaves the page as it is.
            if("hide".equals(token)) {
                openWatchCamera();
            }

        }
    }

}
