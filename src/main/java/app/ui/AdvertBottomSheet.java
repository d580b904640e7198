/*
 * Shows a bottom-sheet dialog of advert cards in a swipeable pager, optionally with subscription
 * controls and an explanation text. The constructor takes the cards, flags, tag, type and the
 * hosting activity. onCreateView builds the whole sheet: it caps the sheet height, fills the
 * pager, logs page changes and starts a subscription check task when enabled. cardPager is set in
 * onCreateView and is read later by onResume and the subscription options click. Cards and the
 * subscription flag are written to the saved state and read back in onCreate.
 */
package app.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentManager;

import com.github.islamkhsh.CardSliderIndicator;
import com.github.islamkhsh.CardSliderViewPager;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import adapter.AdvertAdapter;
import app.model.Attribute;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.InAppSubscriptionActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;
import viewpager.CardSliderPager;

public class AdvertBottomSheet extends BottomSheetDialogFragment {
    public ArrayList<Attribute> cards;
    /**
     * Together with a non-null subsHelper, decides whether onCreateView shows the subscription
     * button and options and starts the check task.
     */
    public Boolean subsButtonShown;
    public Boolean trial;
    public CharSequence explanation;
    public String advertTag;
    public String advertType;
    /**
     * Null when the sheet was built with the no-arg constructor; onCreateView then takes the
     * height and the adapter context from getActivity().
     */
    public WatchCameraActivity activity;
    public BaseFragment subsHelper;
    public View rootView;

    /**
     * Leaves every field null, so cards can then only come from the saved state read in onCreate.
     */
    public AdvertBottomSheet() {}

    public AdvertBottomSheet(Boolean subsButtonShown_, Boolean isTrial, CharSequence advertExplanation, String tag_, String type_, ArrayList advertCards, WatchCameraActivity activity_, BaseFragment subsHelper_) {
        super();
        this.cards = advertCards;
        this.subsButtonShown = subsButtonShown_;
        this.explanation = advertExplanation;
        this.activity = activity_;
        this.trial = isTrial;
        this.subsHelper = subsHelper_;
        this.advertTag = tag_;
        this.advertType = type_; }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is created, or the transparent theme
        // would not apply to it.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.TransparentBottomModalTheme);
        if (savedInstanceState != null) {
            // Puts back the values written in onSaveInstanceState; the other fields are not part
            // of the saved state.
            this.cards = (ArrayList) savedInstanceState.getSerializable("cards");
            this.subsButtonShown = savedInstanceState.getBoolean("subsButtonShown", false); } }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.rootView = inflater.inflate(R.layout.fragment_advert_bottom_sheet, container, false);

        if (activity != null) {
        // Peek height is seven eighths of the screen, multiplied before dividing in int
        // arithmetic, e.g. 1920 * 7 / 8 = 1680 pixels.
        int maxBottomSheetHeight = activity.getScreenHeight() * 7 / 8;
        // BottomSheetDialogFragment creates a BottomSheetDialog, so the cast holds and its
        // behavior can take the peek height.
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        dialog.getBehavior().setPeekHeight(maxBottomSheetHeight);
         } else {
        if (getActivity() != null) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Real metrics include the system bars, so the height is the full display height, not only
        // the app window.
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        int maxBottomSheetHeight = displayMetrics.heightPixels * 7 / 8;
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        dialog.getBehavior().setPeekHeight(maxBottomSheetHeight);
         } }

        rootView.findViewById(R.id.advert_modal_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismiss();
            }
        });


        cardPager = (CardSliderViewPager) rootView.findViewById(R.id.advert_cards);
        CardSliderIndicator cardIndicator = (CardSliderIndicator)(rootView.findViewById(R.id.advert_cards_indicator));
        // One indicator per card; with exactly one card the indicator is hidden because there is
        // nothing to page through.
        cardIndicator.setIndicatorsToShow(this.cards.size());
        if (this.cards.size() == 1) {
            cardIndicator.setVisibility(View.GONE);
        }
        // The adapter needs a BaseActivity, so without the passed activity the host activity is
        // cast to one.
        final AdvertAdapter viewCardAdapter = new AdvertAdapter(cards, this.activity == null ? (BaseActivity) this.getActivity() : this.activity);
        cardPager.setAdapter(viewCardAdapter);

        // the listener goes straight into the pager's callback list
        cardPager.pageChangeCallbacks.callbacks.add(new CardSliderPager.OnPageChangeListener(){
            @Override public final void onPageSelected(int position) {
                HashMap<String, Object> advertPage = new HashMap<>();
                // Pages are logged 1-based, so the first card is logged as page 1 and the event
                // name ends with the advert tag.
                advertPage.put("advertPage", position + 1);
                advertPage.put("advertType", advertType);
                InvidyoApplication.logEvent("AdvertPageChange" + advertTag, activity, advertPage); } });

        if (subsButtonShown && subsHelper != null) {
            rootView.findViewById(R.id.subscription_button_and_options).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.purchase_advert_subscription).setVisibility(View.VISIBLE);
            // The task is an inner class of subsHelper, so it is created through that instance; it
            // is registered with the activity and then run on the thread pool executor, so it does
            // not wait behind other AsyncTasks.
            BaseFragment.SubscriptionCheckTask holder = subsHelper.new SubscriptionCheckTask(rootView, null, this.advertTag, this.advertType, cardPager);
            activity.addTask(holder);
            holder.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
            rootView.findViewById(R.id.subscription_options_button).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.subscription_options_button).setOnClickListener(new View.OnClickListener() {
                @Override public final void onClick(View view) {
                    HashMap<String, Object> advertPage = new HashMap<>();
                    advertPage.put("advertType", advertType);
                    // Reads the pager's current page at click time, 1-based like the page change
                    // event.
                    advertPage.put("advertPage", cardPager.getCurrentItem() + 1);
                    InvidyoApplication.logEvent("SubsOptionsFrom" + advertTag, activity, advertPage);
                    // CLEAR_TOP reuses an existing subscription screen in the task by clearing the
                    // activities above it instead of stacking a new one.
                    startActivity(new Intent(activity, InAppSubscriptionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
                }
            });
        }
        View explanationTextWrapper = rootView.findViewById(R.id.advert_explanation_text_wrapper);
        TextView explanationTextView = rootView.findViewById(R.id.advert_explanation_text);
        if (this.explanation != null) {
            explanationTextWrapper.setVisibility(View.VISIBLE);
            Spannable spannable = new SpannableString(this.explanation);
            // Each blank line between paragraphs is shrunk. In "Ab\n\nCd" the match spans 2 to 4,
            // so the span covers only index 3, the second newline, drawn at 0.4 of the text size.
            Matcher matcher = Pattern.compile("\n\n").matcher(this.explanation);
            while (matcher.find()) {
                spannable.setSpan(new RelativeSizeSpan(0.4f), matcher.start() + 1, matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            explanationTextView.setText(spannable);
            // Trial adverts get a different panel background and text color for the explanation.
            if (trial) {
                explanationTextView.setBackgroundColor(getResources().getColor(R.color.trial_panel_color));
                explanationTextView.setTextColor(getResources().getColor(R.color.text_on_picture));
            }
        } else {
            explanationTextWrapper.setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.advert_panel).setVisibility(View.VISIBLE);
        return rootView;
    }

    /**
     * Written in onCreateView; onResume checks for null because it can run before a view exists.
     */
    public CardSliderViewPager cardPager;

    @Override public final void onResume() {
        super.onResume();
        if (cardPager != null) {
            // findViewById returns the first video view in the pager's hierarchy; it is restarted
            // only when visible, so hidden cards stay paused.
            VideoView videoView = cardPager.findViewById(R.id.video_view);
            if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
                videoView.start();
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The Attribute elements must be serializable for the list to be stored in the bundle.
        outState.putSerializable("cards", cards);
        outState.putBoolean("subsButtonShown", subsButtonShown);
    }

    @Override
    public final void show(FragmentManager manager, String tag) {
        // Adds the sheet through its own fragment transaction under the given tag instead of using
        // the base show.
        manager.beginTransaction().add(this, tag).commit();
    }
}
