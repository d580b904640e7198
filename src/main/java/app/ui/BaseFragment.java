/*
 * Base for the app's fragments: it resolves the host activity, throwing LoadException when the
 * fragment is detached, and drives the host BaseActivity's shared toolbar. Through the toolbar it
 * swaps the buttons for a back action, sets the title and animates the color from the current
 * background. A static pendingAnimation picks the sliding transition that every fragment's
 * onCreateAnimation builds. The inner SubscriptionCheckTask fetches products and streams in the
 * background and derives a subscription length from the streams. It then either starts a billing
 * query for the matching products or returns "hide", after which onPostExecute wires the advert's
 * subscribe buttons. onContentShown is a hook that runs when the fragment is unhidden or its view
 * state is restored.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.anim.SlidingAnimation;
import app.api.BaseAsyncTask;
import app.api.ColorAnimators;
import app.api.ApiConstants;
import app.api.InvidyoApi;
import app.api.LoadException;
import app.auth.SetupActivity;
import app.model.Settings;
import app.model.Subscription;

import com.android.billingclient.api.QueryProductDetailsParams;
import com.github.islamkhsh.CardSliderViewPager;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.InAppSubscriptionActivity;
import tr.com.obbetec.invidyo.activity.SetupV2Activity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public class BaseFragment extends Fragment {

    /**
     * Shared by all fragments. -1 keeps the default transition, 1 or 2 selects
     * SlidingAnimation.AlternateAnimation and any other value selects StandardAnimation.
     * onCreateAnimation reads it without resetting it, so a value stays in effect for later
     * transitions until it is changed.
     */
    public static int pendingAnimation = -1;

    public enum SubscriptionState {
        NO_DATA_NO_SUBS, DATA_NO_SUBS, NO_DATA_SUBS, TRIAL, EXPLORE
    }

    public View rootView;
    /**
     * Set in onAttach to the host context, which must implement FragmentListener.
     */
    public BaseFragment.FragmentListener mListener;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     */
    public final Handler handler = new Handler();

    /**
     * Returns the host activity, or throws LoadException when the fragment is not attached; the
     * callers in this file catch that exception to skip their work for a detached fragment.
     */
    public final FragmentActivity getHostActivity() throws LoadException {
        try {
            if (getActivity() == null) throw new LoadException();
            return getActivity();
        } catch (Throwable $ex) {
            // rethrowUnchecked throws the caught Throwable unchanged, so the LoadException from
            // the line above escapes as itself and is not wrapped.
            throw rethrowUnchecked($ex);
        }
    }

    /**
     * Behaves like getHostActivity but casts the result, so a host that is not a BaseActivity
     * fails with ClassCastException, not LoadException.
     */
    public final BaseActivity getInvidyoActivity() throws LoadException {
        return (BaseActivity) getHostActivity();
    }

    /**
     * The host as a BaseActivity; null when the fragment is detached.
     */
    public final BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * The host as a SetupV2Activity, for the setup pages; null when the fragment is detached.
     */
    public final SetupV2Activity getSetupActivity() {
        return (SetupV2Activity) getActivity();
    }

    /**
     * The host activity as the source of an analytics event (InvidyoApplication.logEvent).
     */
    public final Context getHostContext() {
        return getActivity();
    }

    /**
     * Requires the host to be a WatchCameraActivity; a detached fragment throws LoadException and
     * a host of another type fails the cast.
     */
    public WatchCameraActivity getWatchCameraActivity() throws LoadException {
        return (WatchCameraActivity) getHostActivity();
    }

    /**
     * Starts the subscription screen from the host activity with the new-task, clear-top and
     * no-animation flags; when the fragment is detached, the LoadException is swallowed and
     * nothing starts.
     */
    public final void openSubscription() {
        try {
            startActivity(new Intent(getInvidyoActivity(),
                    InAppSubscriptionActivity.class).addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
        } catch (LoadException e) {
        }
    }

    /**
     * Puts the toolbar into back mode: hides the left close, menu, camera settings and close
     * buttons, sets the title, and shows the left back button wired to action through
     * RunOnUiClickListener. It also stores action as the activity's backPressRunnable.
     * resetToolbar undoes this and restores backPressAction. Nothing changes without a toolbar or
     * when the fragment is detached.
     */
    public void showBackButton(Runnable action, String title) {
        try {
            if (((BaseActivity) getHostActivity()).toolbar != null) {
                ((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.close_fragment_button_left).setVisibility(View.GONE);
                ((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.menu_button).setVisibility(View.GONE);
                ((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.cam_settings_button).setVisibility(View.GONE);
                ((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.close_fragment_button).setVisibility(View.GONE);
                ((TextView) ((BaseActivity) getHostActivity())
                        .toolbar.findViewById(R.id.cam_title_text)).setText(title);
                ((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.back_fragment_button_left).setVisibility(View.VISIBLE);
                ((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.back_fragment_button_left)
                        .setOnClickListener(new RunOnUiClickListener(this, action));
                ((BaseActivity) getHostActivity()).backPressRunnable = action;
            }
        } catch (LoadException e) {
        }
    }

    /**
     * Animates from the toolbar's current background color to targetColor, so the background must
     * be a ColorDrawable. getHostActivity is evaluated first, so a detached fragment throws
     * LoadException before the later getActivity cast runs.
     */
    public final void animateToolbarColor(int targetColor) throws LoadException {
        ColorAnimators.toolbarColorAnimator(((BaseActivity) getHostActivity()).toolbar,
                ((ColorDrawable) ((BaseActivity) getActivity()).toolbar.getBackground()).getColor(), targetColor).start();
    }

    /**
     * Runs on the background executor to decide the subscription advert. doInBackground needs the
     * fragment attached, because getInvidyoActivity is called for both API requests.
     */
    public final class SubscriptionCheckTask extends BaseAsyncTask<String, Void, String> {

        /**
         * The enclosing fragment, kept so that code holding only the task can reach it.
         */
        public final BaseFragment fragment = BaseFragment.this;

        public final String label;
        public final View advertView;
        public final View alternateAdvertView;
        public final String subtitle;
        public final CardSliderViewPager slider;

        public SubscriptionCheckTask(View advert, View split, String label, String subtitle, CardSliderViewPager slider) {
            advertView = advert;
            alternateAdvertView = split;
            this.label = label;
            this.subtitle = subtitle;
            this.slider = slider;
        }

        /**
         * Returns "" once a billing query has been started or when the fragment is detached, and
         * returns "hide" when the product list is null or no product matches.
         */
        @Override
        public final String doInBackground(String... params) {
            try {
                ArrayList<Subscription> items =
                        InvidyoApi.getAndroidProducts(getInvidyoActivity());
                ArrayList<Settings> available =
                        InvidyoApi.getStreamList(
                                false, true, false, false, false, getInvidyoActivity());
                // A null stream list counts as empty: the loop is skipped, i stays 0 and duration
                // ends up raised to 7.
                if (available == null) {
                    available = new ArrayList<>();
                }
                // Lowest and highest tier (1, 7 or 30) found among the streams
                int frameNumber = -1;
                int duration = -1;

                // Counts every stream the loop visits, so it ends equal to available.size(); a
                // matching product's fromIndex must equal this count.
                int i = 0;

                // Plain streams (neither auto-rotate nor HD) map dimension 1, 2 and 3 to tiers 1,
                // 7 and 30; other streams use dimension minus one, so 2, 3 and 4 map to 1, 7 and
                // 30. frameNumber keeps the smallest tier and duration the largest. Any other
                // dimension, including null, sets frameNumber to 0 and lifts a negative duration
                // to 0.
                for (Settings r : available) {
                    if (!r.getAutoRotate() && !r.getHd()) {
                        if (!Integer.valueOf(1).equals(r.dimension)) {
                            if (!Integer.valueOf(2).equals(r.dimension)) {
                                if (!Integer.valueOf(3).equals(r.dimension)) {
                                    if (duration < 0) {
                                        duration = 0;
                                    }
                                    frameNumber = 0;
                                } else {
                                    if (frameNumber == -1 || frameNumber > 30) {
                                        frameNumber = 30;
                                    }
                                    if (duration == -1 || duration < 30) {
                                        duration = 30;
                                    }
                                }
                            } else {
                                if (frameNumber == -1 || frameNumber > 7) {
                                    frameNumber = 7;
                                }
                                if (duration == -1 || duration < 7) {
                                    duration = 7;
                                }
                            }
                        } else {
                            if (frameNumber == -1 || frameNumber > 1) {
                                frameNumber = 1;
                            }
                            if (duration == -1 || duration < 1) {
                                duration = 1;
                            }
                        }
                    } else {
                        // A null dimension becomes 0 and falls to the default branch. For example,
                        // an HD stream with dimension 4 gives 3, which is the 30 tier.
                        int multiplier = r.dimension != null ? r.dimension - 1 : 0;
                        if (!Integer.valueOf(1).equals(multiplier)) {
                            if (!Integer.valueOf(2).equals(multiplier)) {
                                if (!Integer.valueOf(3).equals(multiplier)) {
                                    if (duration < 0) {
                                        duration = 0;
                                    }
                                    frameNumber = 0;
                                } else {
                                    if (frameNumber == -1 || frameNumber > 30) {
                                        frameNumber = 30;
                                    }
                                    if (duration == -1 || duration < 30) {
                                        duration = 30;
                                    }
                                }
                            } else {
                                if (frameNumber == -1 || frameNumber > 7) {
                                    frameNumber = 7;
                                }
                                if (duration == -1 || duration < 7) {
                                    duration = 7;
                                }
                            }
                        } else {
                            if (frameNumber == -1 || frameNumber > 1) {
                                frameNumber = 1;
                            }
                            if (duration == -1 || duration < 1) {
                                duration = 1;
                            }
                        }
                    }
                    i++;
                }

                // Sets a floor of 7. Example: a plain dimension-1 stream plus an HD dimension-3
                // stream gives max(1, 7) = 7; streams that are only plain dimension-1 give 1,
                // raised here to 7; no streams leave -1, also raised to 7.
                if (duration <= 7) {
                    duration = 7;
                }

                if (items != null) {

                    ArrayList<Subscription> purchases = new ArrayList<>();
                    ArrayList<String> keys = new ArrayList<>();

                    for (Subscription pi : items) {
                        // A product qualifies only if its total slots equal duration, its toIndex
                        // is 1 and its fromIndex equals the stream count. For example, two streams
                        // with duration 30 need getTotalSlots() == 30 and fromIndex == 2. The
                        // product's note serves as the billing product id.
                        if (pi.getTotalSlots() == duration && pi.toIndex == 1 && pi.fromIndex == i) {
                            keys.add(pi.note);
                            purchases.add(pi);
                        }
                    }
                    if (purchases.size() != 0) {
                        ArrayList<QueryProductDetailsParams.Product>
                                productList = new ArrayList<>();
                        // Each matched note becomes a billing product of type "subs", in the same
                        // order as purchases.
                        for (String key : keys) {
                            productList.add(QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(key)
                                    .setProductType("subs")
                                    .build());
                        }
                        ImmutableList<QueryProductDetailsParams.Product>
                                immutableProductList =
                                ImmutableList.copyOf(productList);

                        QueryProductDetailsParams.Builder paramsBuilder =

                                QueryProductDetailsParams.newBuilder()
                                        .setProductList(immutableProductList);

                        QueryProductDetailsParams queryProductDetailsParams =
                                paramsBuilder.build();

                        // The query is asynchronous: its result goes to
                        // SubscriptionProductsListener along with the matched products and the
                        // stream list, so this method returns "" without waiting.
                        InvidyoApplication.billingClient.queryProductDetailsAsync(queryProductDetailsParams, new SubscriptionProductsListener(this, purchases, available));
                        return "";
                    } else {
                        return "hide";
                    }
                } else {
                    return "hide";
                }
            } catch (LoadException e) {
                // A detached fragment returns "", which onPostExecute ignores just as it does
                // after a query has been started.
                return "";
            }
        }

        @Override
        public final void onPostExecute(String m) {
            super.onPostExecute(m);
            if ("hide".equals(m)) {
                advertView.findViewById(R.id.purchase_advert_subscription).setOnClickListener(new AdvertSubscribeClickListener(this));
                if (alternateAdvertView != null) {
                    alternateAdvertView.findViewById(R.id.purchase_alternate_advert_subscription).setOnClickListener(new AlternateAdvertSubscribeClickListener(this));
                }
            }
        }
    }


    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseFragment.FragmentListener) {
            mListener = (BaseFragment.FragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (pendingAnimation == -1) return null;
        int animationType = SlidingAnimation.type;
        Animation sliding_animation = null;
        if (pendingAnimation == 1 || pendingAnimation == 2) {
            sliding_animation = new SlidingAnimation.AlternateAnimation(pendingAnimation, enter);
        } else {
            sliding_animation = new SlidingAnimation.StandardAnimation(pendingAnimation, enter);
        }
        return sliding_animation;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            onContentShown();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getClass().toString();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Calling onContentShown here as well as on unhide means a subclass's hook can run more
        // than once during the fragment's life.
        super.onViewStateRestored(savedInstanceState);
        onContentShown();
    }

    /**
     * Empty by default; subclasses override it to refresh when their content becomes visible.
     */
    public void onContentShown() {
    }

    /**
     * Fades the toolbar from its current background to transparent when the host is a
     * SetupActivity and to ApiConstants' white otherwise. It then tints the title and the six
     * toolbar buttons with the top-menu gradient color. Nothing happens without a toolbar or when
     * the fragment is detached.
     */
    public final void applyThemeColors() {
        try {
            if (((BaseActivity) getHostActivity()).toolbar != null) {
                if (getHostActivity() instanceof SetupActivity) {
                    ColorAnimators.toolbarColorAnimator(((BaseActivity) getHostActivity()).toolbar,
                            ((ColorDrawable) ((BaseActivity) getHostActivity()).toolbar.getBackground()).getColor(),
                            getResources().getColor(R.color.transparent)).start();
                } else {
                    ColorAnimators.toolbarColorAnimator(((BaseActivity) getHostActivity()).toolbar,
                            ((ColorDrawable) ((BaseActivity) getHostActivity()).toolbar.getBackground()).getColor(),
                            ApiConstants.getWhiteColor()).start();
                }
                ((ImageButton) (((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.close_fragment_button_left))).setColorFilter(
                        ApiConstants.getTopMenuGradientColor(), PorterDuff.Mode.SRC_ATOP);
                ((ImageButton) (((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.menu_button))).setColorFilter(
                        ApiConstants.getTopMenuGradientColor(), PorterDuff.Mode.SRC_ATOP);
                ((TextView) (((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.cam_title_text))).setTextColor(
                        ApiConstants.getTopMenuGradientColor());
                ((ImageButton) (((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.cam_settings_button))).setColorFilter(
                        ApiConstants.getTopMenuGradientColor(), PorterDuff.Mode.SRC_ATOP);
                ((ImageButton) (((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.close_fragment_button))).setColorFilter(
                        ApiConstants.getTopMenuGradientColor(), PorterDuff.Mode.SRC_ATOP);
                ((ImageButton) (((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.back_fragment_button_left))).setColorFilter(
                        ApiConstants.getTopMenuGradientColor(), PorterDuff.Mode.SRC_ATOP);
            }
        } catch (LoadException e) {
        }
    }

    /**
     * Restores the default toolbar: the menu button is shown; the left close, close, back,
     * face-person edit and memory search buttons are hidden; the back listener is cleared; and
     * backPressRunnable is reset to backPressAction. Unlike showBackButton, it leaves the title
     * and the camera settings button unchanged.
     */
    public void resetToolbar() {
        try {
            if (((BaseActivity) getHostActivity()).toolbar != null) {
                ((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.close_fragment_button_left).setVisibility(View.GONE);
                ((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.menu_button).setVisibility(View.VISIBLE);
                ((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.close_fragment_button).setVisibility(View.GONE);
                ((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.back_fragment_button_left).setVisibility(View.GONE);
                ((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.back_fragment_button_left).setOnClickListener(null);
                ((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.face_person_edit_button).setVisibility(View.GONE);
                ((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.memory_search_button).setVisibility(View.GONE);
                ((BaseActivity) getHostActivity()).backPressRunnable = ((BaseActivity) getHostActivity()).backPressAction;
            }
        } catch (LoadException e) {
        }
    }

    /**
     * Fades the toolbar to settings_bar (the gradient green, a darker green at night) with white
     * icons and title, and removes the inner toolbar background.
     */
    public void applyDefaultColors() {
        try {
            // Without a toolbar nothing is recolored; a detached fragment also skips everything
            // through the caught LoadException.
            if (((BaseActivity) getHostActivity()).toolbar != null) {
                ColorAnimators.toolbarColorAnimator(((BaseActivity) getHostActivity()).toolbar,
                        ((ColorDrawable) ((BaseActivity) getHostActivity()).toolbar.getBackground()).getColor(),
                        getHostActivity().getResources().getColor(R.color.settings_bar)).start();
                ((ImageButton) (((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.close_fragment_button_left))).setColorFilter(
                        Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                ((ImageButton) (((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.menu_button))).setColorFilter(
                        Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                ((TextView) (((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.cam_title_text))).setTextColor(
                        Color.WHITE);
                ((ImageButton) (((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.cam_settings_button))).setColorFilter(
                        Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                ((ImageButton) (((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.close_fragment_button))).setColorFilter(
                        Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                ((ImageButton) (((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.back_fragment_button_left))).setColorFilter(
                        Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                ((BaseActivity) getActivity()).toolbar.findViewById(R.id.toolbar_inner).setBackground(null);
            }
        } catch (LoadException e) {
        }
    }

    public interface FragmentListener {
    }

    /**
     * Changes only the title text and leaves the button visibility and colors as they are; it does
     * nothing without a toolbar or when detached.
     */
    public final void setToolbarTitle(String title) {
        try {
            if (((BaseActivity) getHostActivity()).toolbar != null) {
                ((TextView) (((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.cam_title_text))).setText(title);
            }
        } catch (LoadException e) {
        }
    }

    // Throws the given throwable unchanged, without the compiler requiring it to be declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Because of erasure the cast does no check at run time. The declared RuntimeException
        // return type lets callers write throw rethrowUnchecked(...), so the compiler treats the
        // call as ending the method.
        throw (T) thrown;
    }
}
