/*
 * Shows a day-by-day analysis of crying for the camera resource held by the host
 * WatchCameraActivity, for a day picked with two arrow buttons. The buttons change dayOffset and,
 * after a one-second debounce through refreshRunnable, start a new LoadInsightsTask. That task
 * fetches and parses a report off the main thread. onPreExecute empties cry_insights_main_layout,
 * and onPostExecute fills it with a headline, expandable insight rows, count and duration bar
 * graphs and a seven-day hour table. GraphTouchListener highlights the bar under the finger and
 * moves a tooltip over it, while showAdvert uses timestamps kept in the activity's preferences to
 * decide whether upgrade cards appear inline, as a delayed sheet or not at all.
 */
package app.ui;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.github.islamkhsh.CardSliderViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import app.api.InvidyoApi;
import app.api.BaseAsyncTask;
import app.api.LoadException;
import androidx.core.content.res.ResourcesCompat;
import util.MathUtils;
import app.model.AnalysisReport;
import app.model.Attribute;
import app.model.Settings;
import app.model.VideoQuality;
import util.FlagUtils;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public class CryInsightsFragment extends BaseFragment {
    /**
     * Children list fetched once by the first LoadInsightsTask and reused on later reloads; the
     * label of its first element names the baby in the parsed report.
     */
    public ArrayList babies;
    public ImageView nextButton;
    public ImageView prevButton;
    public TextView dateRangeText;
    /**
     * Days back from today for the shown report: 0 means today, 1 yesterday. The prev button
     * raises it, the next button lowers it, and the next button is hidden once it drops below 1.
     */
    public Integer dayOffset = 0;
    /**
     * A single final instance, so handler.removeCallbacks in the button listeners cancels exactly
     * the reload posted by an earlier click.
     */
    public final RefreshRunnable refreshRunnable = new RefreshRunnable();

    /**
     * Default passed to SharedPreferences.getLong when no advert timestamp has been stored yet.
     */
    public static final int ZERO = 0;


    /**
     * Maps a day number from 1 to 14 to its bar view in rootView; any other number yields null, so
     * callers must check the result.
     */
    public static View getDayBar(CryInsightsFragment cryInsightsFragment, View rootView, int day) {
        switch(day) {
            case 1:
                return rootView.findViewById(R.id.day_1_bar);
            case 2:
                return rootView.findViewById(R.id.day_2_bar);
            case 3:
                return rootView.findViewById(R.id.day_3_bar);
            case 4:
                return rootView.findViewById(R.id.day_4_bar);
            case 5:
                return rootView.findViewById(R.id.day_5_bar);
            case 6:
                return rootView.findViewById(R.id.day_6_bar);
            case 7:
                return rootView.findViewById(R.id.day_7_bar);
            case 8:
                return rootView.findViewById(R.id.day_8_bar);
            case 9:
                return rootView.findViewById(R.id.day_9_bar);
            case 10:
                return rootView.findViewById(R.id.day_10_bar);
            case 11:
                return rootView.findViewById(R.id.day_11_bar);
            case 12:
                return rootView.findViewById(R.id.day_12_bar);
            case 13:
                return rootView.findViewById(R.id.day_13_bar);
            case 14:
                return rootView.findViewById(R.id.day_14_bar);
            default:
                return null;
        }
    }

    /**
     * Same 1 to 14 mapping as getDayBar, but for the value text views; out-of-range days return
     * null.
     */
    public static View getDayValueText(CryInsightsFragment cryInsightsFragment, View rootView, int day) {
        switch(day) {
            case 1:
                return rootView.findViewById(R.id.day_1_value_text);
            case 2:
                return rootView.findViewById(R.id.day_2_value_text);
            case 3:
                return rootView.findViewById(R.id.day_3_value_text);
            case 4:
                return rootView.findViewById(R.id.day_4_value_text);
            case 5:
                return rootView.findViewById(R.id.day_5_value_text);
            case 6:
                return rootView.findViewById(R.id.day_6_value_text);
            case 7:
                return rootView.findViewById(R.id.day_7_value_text);
            case 8:
                return rootView.findViewById(R.id.day_8_value_text);
            case 9:
                return rootView.findViewById(R.id.day_9_value_text);
            case 10:
                return rootView.findViewById(R.id.day_10_value_text);
            case 11:
                return rootView.findViewById(R.id.day_11_value_text);
            case 12:
                return rootView.findViewById(R.id.day_12_value_text);
            case 13:
                return rootView.findViewById(R.id.day_13_value_text);
            case 14:
                return rootView.findViewById(R.id.day_14_value_text);
            default:
                return null;
        }
    }

    /**
     * Turns the report's bracket markup into styled text: frown, smile and neutral become font
     * tags coloured from the matching colour resources, em becomes bold, and both strong and
     * strength become strong. Pattern.quote makes the brackets match literally, and tags not
     * listed here stay in the text unchanged.
     */
    public static SpannableString formatMarkup(String string) {
        String html = string
                .replaceAll(Pattern.quote("[frown]"), "<font color=\"" + Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(InvidyoApplication.instance, R.color.cry_insight_negative))) + "\">")
                .replaceAll(Pattern.quote("[/frown]"), "</font>")
                .replaceAll(Pattern.quote("[smile]"), "<font color=\"" + Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(InvidyoApplication.instance, R.color.cry_insight_positive))) + "\">")
                .replaceAll(Pattern.quote("[/smile]"), "</font>")
                .replaceAll(Pattern.quote("[neutral]"), "<font color=\"" + Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(InvidyoApplication.instance, R.color.cry_insight_text_neutral))) + "\">")
                .replaceAll(Pattern.quote("[/neutral]"), "</font>")
                .replaceAll(Pattern.quote("[em]"), "<b>")
                .replaceAll(Pattern.quote("[/em]"), "</b>")
                .replaceAll(Pattern.quote("[strong]"), "<strong>")
                .replaceAll(Pattern.quote("[/strong]"), "</strong>")
                .replaceAll(Pattern.quote("[strength]"), "<strong>")
                .replaceAll(Pattern.quote("[/strength]"), "</strong>");
        // Html.fromHtml parses the tags produced above into spans, and wrapping the result in a
        // SpannableString gives the TextViews a spannable copy.
        return new SpannableString(Html.fromHtml(html));
    }

    /**
     * Splits a millisecond count into whole hours, minutes and seconds and joins the non-zero
     * parts with the localized unit strings. Example: 3,723,000 ms gives hour 1, minute 2, second
     * 3, and because an hour is present the seconds are dropped, giving hour and minute only.
     * 185,000 ms gives 3 minutes 5 seconds. Zero yields an empty string.
     */
    public static String formatDuration(Long durationMillis) {
        int hour = (int)(((long)durationMillis / 3600000L));
        int minute = (int)(durationMillis - 3600000L * hour) / 60000;
        int second = (int)(durationMillis - 3600000L * hour - minute * 60000L) / 1000;

        String formatted = "";
        if (hour > 0) {
            formatted = hour + InvidyoApplication.instance.getString(R.string.hour);
        }
        if (minute > 0) {
            if (!formatted.equals("")) {
                formatted += " ";
            }
            formatted = formatted + minute + InvidyoApplication.instance.getString(R.string.minute);
        }
        // Seconds appear only for short spans, under one hour and under five minutes. So 4 min 30
        // s shows both parts, but 6 min 30 s shows only the minutes.
        if (hour < 1 && minute < 5 && second > 0) {
            if (!formatted.equals("")) {
                formatted += " ";
            }
            formatted = formatted + second + InvidyoApplication.instance.getString(R.string.second);
        }

        return formatted;
    }

    /**
     * Replaces the first space inside each [tag]…[/tag] pair with &nbsp; so the tagged phrase is
     * less likely to wrap apart. Example with tag em: "[em]two words[/em]" becomes
     * "[em]two&nbsp;words[/em]"; in "a b c" only the first space changes.
     */
    public static String nonBreakSpacesInTag(String string, String tag) {
        // Flag 32 is Pattern.DOTALL, so the tagged text may span line breaks. The lazy (.+?) stops
        // at the nearest closing tag, so each pair is captured on its own.
        Pattern pattern = Pattern.compile("\\[" + tag + "\\](.+?)\\[/" + tag + "\\]", 32);
        ArrayList<String> matches = new ArrayList<>();
        Matcher matcher = pattern.matcher(string);
        while (matcher.find()) {
            matches.add(matcher.group(1));
        }

        // All matches are collected before any replacement, so rewriting the string does not
        // disturb the matcher that walked it.
        for (String match : matches) {
            string = string.replaceAll((String) match, (String) match.replaceFirst(" ", "&nbsp;"));
        }

        return string;
    }

    /**
     * Updates the text displayed to communicate the range of dates currently displayed in the cry
     * insight layout.
     */
    public void updateDateRangeText() {
        Calendar rangeTime = Calendar.getInstance();
        // Moves the calendar back 24 hours per offset day. Example: dayOffset 3 formats the date
        // three days ago, while offsets 0 and 1 use the fixed today and yesterday strings instead.
        rangeTime.add(Calendar.HOUR, 24 * -dayOffset);
        if (dayOffset == 0) {
            dateRangeText.setText(getResources().getString(R.string.today));
        } else if (dayOffset == 1) {
            dateRangeText.setText(getResources().getString(R.string.yesterday));
        } else {
            dateRangeText.setText(BaseActivity.fullDateWeekdayFormat.format(rangeTime.getTimeInMillis()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the host activity to portrait while this fragment is created.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // When arguments exist, the serialized currentResource is copied onto the host activity;
        // the rest of the fragment reads the resource from there, not from its arguments.
        if (getArguments() != null) {
            ((WatchCameraActivity)getActivity()).currentResource = (Settings)this.getArguments().getSerializable("currentResource");
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // rootView is kept as a field because the task, the advert code and the graph callbacks
        // all look views up through it later.
        rootView = layoutInflater.inflate(R.layout.fragment_cry_insights, viewGroup, false);

        try {
            if (((WatchCameraActivity)this.getHostActivity()).currentResource != null) {
                ((WatchCameraActivity)this.getHostActivity()).setTitleText(((WatchCameraActivity)this.getHostActivity()).currentResource.title);
            }

            // When currentResource.stalled is false, the no-data advert is shown and no report is
            // loaded further down. When it is true and the resource is a trial, the trial advert
            // is shown, passing the time left.
            if (!this.getWatchCameraActivity().currentResource.stalled) {
                this.showAdvert(SubscriptionState.NO_DATA_NO_SUBS, null);
            }
            else if (this.getWatchCameraActivity().currentResource.isTrial()) {
                // Time left is cacheLimit minus the current time, formatted by the API helper for
                // the trial message.
                this.showAdvert(SubscriptionState.TRIAL, InvidyoApi.formatDurationSecondary(this.getWatchCameraActivity().currentResource.cacheLimit - System.currentTimeMillis()));
            }

        } catch (LoadException e) {
        }

        // Get the buttons that control the date range.
        prevButton = rootView.findViewById(R.id.date_offset_prev_button);
        nextButton = rootView.findViewById(R.id.date_offset_next_button);
        dateRangeText = rootView.findViewById(R.id.current_date_range_text);
        // Moving toward today: each click lowers dayOffset and restarts a one-second timer, so a
        // burst of clicks produces only one reload, one second after the last click.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InvidyoApplication.logEvent("AnalysisViewNextIntervalClick", null);
                dayOffset--;
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable, 1000);

                // The next button disappears at offset 0 so the user cannot step into future days.
                if (dayOffset < 1) {
                    nextButton.setVisibility(View.INVISIBLE);
                }
                updateDateRangeText();
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InvidyoApplication.logEvent("AnalysisViewPrevIntervalClick", null);
                // Moving back a day goes through the same debounce as the next button, and the
                // date text updates at once even though the data arrives later.
                dayOffset = MathUtils.add(dayOffset, 1);
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable, 1000);

                // Any positive offset has a later day to move to, so the next button is shown
                // again.
                if (dayOffset > 0) {
                    nextButton.setVisibility(View.VISIBLE);
                }
                updateDateRangeText();
            }
        });

        try {
            // The first report load happens only when currentResource.stalled is true, matching
            // the advert branch above. The task is registered with the activity before it starts
            // on the shared thread pool.
            if (this.getWatchCameraActivity().currentResource.stalled) {
                // Run cry insight task
                LoadInsightsTask task = new LoadInsightsTask();
                this.getWatchCameraActivity().addTask(task);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
        }
        catch (LoadException e) { }

        // Runs after dateRangeText is looked up above; calling it earlier would hit a null field.
        this.updateDateRangeText();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Hides the download spinner so it does not stay on screen while the fragment is
            // paused mid-load.
            this.getWatchCameraActivity().hideDownloadSpinner();
        }
        catch (LoadException e) { }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // With no resources on the host there is no camera list to build, so the menu arrow
            // setup is skipped.
            if (((WatchCameraActivity)this.getHostActivity()).resources == null) { return; }
            if (((WatchCameraActivity)this.getHostActivity()).resources.size() <= 0) { return; }
        }
        catch (LoadException e) {
            return;
        }

        try {
            ((WatchCameraActivity)this.getHostActivity()).cameraList = ((WatchCameraActivity)this.getHostActivity()).buildCameraList();
            // The title arrow and the tap-to-switch handler appear only when more than one camera
            // is listed; with zero or one camera the arrow is hidden.
            if (((WatchCameraActivity)this.getHostActivity()).cameraList != null && ((WatchCameraActivity)this.getHostActivity()).cameraList.size() > 1) {
                ((WatchCameraActivity)this.getHostActivity()).setMenuArrowVisible(true);
                ((WatchCameraActivity)this.getHostActivity()).titleAndArrowContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ((WatchCameraActivity)getHostActivity()).toggleCameraSelect();
                        } catch (LoadException e) {
                        }
                    }
                });
            } else {
                ((WatchCameraActivity)this.getHostActivity()).setMenuArrowVisible(false);
            }
        }
        catch (Exception e) {
        }
    }

    public void showAdvert(SubscriptionState subscriptionState, String timeLeft) {
        Long lastAdvert = 0L;

        // Trial adverts are throttled: if lastCryAdvert holds a time within the last 86,400,000 ms
        // (24 hours), the panel is hidden and nothing else runs.
        if (subscriptionState.equals(SubscriptionState.TRIAL)) {
            SharedPreferences prefs = this.getActivity().getPreferences(Context.MODE_PRIVATE);
            lastAdvert = prefs.getLong("lastCryAdvert", ZERO);
            if (lastAdvert != null && lastAdvert > System.currentTimeMillis() - 86400000) {
                rootView.findViewById(R.id.advert_panel).setVisibility(View.GONE);
                return;
            }
        }

        // Adverts for the DATA_NO_SUBS state use a shorter 1,800,000 ms (30 minute) window read
        // from lastNoSubCryAdvert.
        if (subscriptionState.equals(SubscriptionState.DATA_NO_SUBS)) {
            SharedPreferences prefs = this.getActivity().getPreferences(Context.MODE_PRIVATE);
            Long lastAdvertNoSub = prefs.getLong("lastNoSubCryAdvert", ZERO);
            if (lastAdvertNoSub != null && lastAdvertNoSub > System.currentTimeMillis() - 1800000) {
                rootView.findViewById(R.id.advert_panel).setVisibility(View.GONE);
                return;
            }
        }

        // The event is logged, with the state as its advertType attribute, only after both
        // throttles have passed.
        HashMap<String, Object> advertAttributes = new HashMap<>();
        advertAttributes.put("advertType", subscriptionState);
        InvidyoApplication.logEvent("ShowCryAdvert", this.getHostContext(), advertAttributes);

        try {
            // Four benefit cards, each with an image and two localized strings, are used by both
            // the inline cards and the delayed sheet.
            ArrayList<Attribute> adverts = new ArrayList<>();
            adverts.add(new Attribute(null, "https://cdn.example/img/cryInsightBenefit1.jpeg", null, getResources().getString(R.string.advert_cry_insight_1_1), getResources().getString(R.string.advert_cry_insight_1_2)));
            adverts.add(new Attribute(null, "https://cdn.example/img/cryInsightBenefit3.jpeg", null, getResources().getString(R.string.advert_cry_insight_3_1), getResources().getString(R.string.advert_cry_insight_3_2)));
            adverts.add(new Attribute(null, "https://cdn.example/img/cryInsightBenefit2.jpeg", null, getResources().getString(R.string.advert_cry_insight_2_1), getResources().getString(R.string.advert_cry_insight_2_2)));
            adverts.add(new Attribute(null, "https://cdn.example/img/cryInsightBenefit4.jpeg", null, getResources().getString(R.string.advert_cry_insight_4_1), getResources().getString(R.string.advert_cry_insight_4_2)));

            // For every state whose ordinal is not 3, the cards are placed in the panel and a
            // SubscriptionCheckTask is started for that panel; the preference timestamps are not
            // updated on this path.
            if (subscriptionState.ordinal() != 3) {
                this.getWatchCameraActivity().setupAdvertCards(rootView, adverts, true, null, "Cry", subscriptionState.toString());
                SubscriptionCheckTask task = new SubscriptionCheckTask(rootView.findViewById(R.id.advert_panel), null, "Cry", subscriptionState.toString(), (CardSliderViewPager)rootView.findViewById(R.id.advert_panel).findViewById(R.id.advert_cards));
                ((WatchCameraActivity)this.getHostActivity()).addTask(task);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else if (lastAdvert == null) {
                // The other path records the current time as lastCryAdvert when no earlier value
                // is held, without showing anything.
                SharedPreferences prefs = this.getActivity().getPreferences(Context.MODE_PRIVATE);
                prefs.edit().putLong("lastCryAdvert", System.currentTimeMillis()).commit();
            } else if (lastAdvert < System.currentTimeMillis() - 86400000) {
                // Once the last trial advert is older than 24 hours, a delayed sheet with the
                // cards and the time-left message is shown, and the timestamp is reset so the
                // TRIAL check above hides the panel for the next 24 hours.
                this.getWatchCameraActivity().showDelayedSheet(
                        this,
                        adverts,
                        true,
                        getResources().getString(R.string.dont_lose_trial_feature_cry, timeLeft),
                        true,
                        "Cry",
                        subscriptionState.toString()
                );
                SharedPreferences prefs = this.getActivity().getPreferences(Context.MODE_PRIVATE);
                prefs.edit().putLong("lastCryAdvert", System.currentTimeMillis()).commit();
            }
            return;
        }
        catch (LoadException e) {
        }
    }

    /**
     * One report load: onPreExecute clears the layout and shows the spinner, doInBackground
     * fetches and parses the report, and onPostExecute builds all views on the main thread. A new
     * instance is needed for each load, because an AsyncTask can be executed only once.
     */
    public final class LoadInsightsTask extends BaseAsyncTask {
        /**
         * Explicit reference to the enclosing fragment.
         */
        final CryInsightsFragment owner = CryInsightsFragment.this;
        public AnalysisReport insight = null;
        public int position = -1;

        @Override
        public Object doInBackground(Object[] params) {
            // Prepares a Looper for this pool thread; Looper.prepare throws if the thread already
            // has one, as a reused pool thread would, so that exception is swallowed.
            try { Looper.prepare(); }
            catch (Exception e) { }

            try {
                // Children are fetched only on the first load; later loads reuse the babies field.
                if (babies == null) {
                    babies = InvidyoApi.getDomainChildren(getWatchCameraActivity());
                }
                // The request time is now minus dayOffset whole days. Example: offset 2 sends the
                // current time minus 172,800,000 ms, along with the device time zone ID and
                // language code.
                String apiResponse = InvidyoApi.getCryInsight(String.valueOf(getWatchCameraActivity().currentResource.id), System.currentTimeMillis() - dayOffset * 24L * 60L * 60L * 1000L, TimeZone.getDefault().getID(), Locale.getDefault().getLanguage(), getWatchCameraActivity());
                String defaultBabyName = getResources().getString(R.string.your_baby);
                // An empty children list falls back to the localized default name.
                insight = AnalysisReport.fromJson(apiResponse,
                        babies.size() > 0 ? ((VideoQuality)babies.get(0)).label : defaultBabyName);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Always returns "success", even after an exception, so onPostExecute detects failure
            // only through insight still being null.
            return "success";
        }

        @Override
        public void onPostExecute(Object o) {
            // isAdded guards against building views after the fragment has left its activity; a
            // null insight means the fetch or parse failed, and the screen stays empty.
            if (isAdded() && "success".equals(o) && insight != null) {
                // Captured once, so every day and hour label below is computed from the same
                // moment.
                DateTime currentTime = DateTime.now(DateTimeZone.getDefault());
                LinearLayout mainLayout = rootView.findViewById(R.id.cry_insights_main_layout);

                // Summary insight
                ConstraintLayout summary = rootView.findViewById(R.id.cry_insight_summary);
                String summaryText = insight.headline;
                ((TextView) summary.findViewById(R.id.summary_main_text)).setText(CryInsightsFragment.formatMarkup(summaryText));

                // Set the summary banner based on the insight mood.
                switch (FlagUtils.ordinal(insight.mood)) {
                    // Mood ordinals 2, 1 and 0 pick a banner image; any other value keeps the
                    // image from the layout.
                    case 2:
                        ((ImageView) summary.findViewById(R.id.insight_banner_image)).setImageDrawable((Drawable) getResources().getDrawable(R.drawable.cry_banner_1));
                        break;
                    case 1:
                        ((ImageView) summary.findViewById(R.id.insight_banner_image)).setImageDrawable((Drawable) getResources().getDrawable(R.drawable.cry_banner_2));
                        break;
                    case 0:
                        ((ImageView) summary.findViewById(R.id.insight_banner_image)).setImageDrawable((Drawable) getResources().getDrawable(R.drawable.cry_banner_4));
                        break;
                }

                // The summary wrapper is revealed only after a report has loaded.
                rootView.findViewById(R.id.summary_wrapper).setVisibility(View.VISIBLE);

                // List the other insights
                for (final AnalysisReport.Insight insightItem : insight.insights) {
                    // One row is inflated per insight and added to the main layout in report
                    // order.
                    ConstraintLayout insightContainer = (ConstraintLayout) getLayoutInflater().inflate(R.layout.cry_insight_insight_item, null);

                    // Style ordinals 1, 0 and 2 tint the expand arrow with the menu, negative and
                    // positive colours; any other value leaves the arrow untinted.
                    switch (FlagUtils.ordinal(insightItem.style)) {
                        case 1:
                            ((ImageView) insightContainer.findViewById(R.id.insight_expand_arrow)).setColorFilter((int) getResources().getColor(R.color.top_menu_gradient_1));
                            break;
                        case 0:
                            ((ImageView) insightContainer.findViewById(R.id.insight_expand_arrow)).setColorFilter((int) getResources().getColor(R.color.cry_insight_negative));
                            break;
                        case 2:
                            ((ImageView) insightContainer.findViewById(R.id.insight_expand_arrow)).setColorFilter((int) getResources().getColor(R.color.cry_insight_positive));
                            break;
                    }

                    // On click listeners for insights
                    insightContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ImageView toggleArrow = view.findViewById(R.id.insight_expand_arrow);

                            // The arrow's String tag holds the row's state: "right" means
                            // collapsed, so this click expands. It must already be a String when
                            // the row is inflated, or the cast and equals fail.
                            boolean expand = ((String) toggleArrow.getTag()).equals("right");

                            ViewGroup expansionLayout = (RelativeLayout) view.findViewById(R.id.insight_expand_content);

                            RotateAnimation rotateAnimation;
                            // Expanding fades the content in and turns the arrow to -90 degrees
                            // around its centre; collapsing runs both in reverse. setFillAfter
                            // keeps the final state after the 500 ms animations end.
                            if (expand) {
                                AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                                rotateAnimation = new RotateAnimation(0f, -90f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                                alphaAnimation.setDuration(500);
                                alphaAnimation.setFillAfter(true);
                                expansionLayout.startAnimation(alphaAnimation);
                            } else {
                                Animation alphaAnimation2 = new AlphaAnimation(1f, 0f);
                                rotateAnimation = new RotateAnimation(-90f, 0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                                alphaAnimation2.setDuration(500);
                                alphaAnimation2.setFillAfter(true);
                                expansionLayout.startAnimation(alphaAnimation2);
                            }
                            rotateAnimation.setDuration(500);
                            rotateAnimation.setFillAfter(true);
                            toggleArrow.startAnimation(rotateAnimation);
                            // The tag is flipped after the animations start, so the next click
                            // takes the other branch.
                            toggleArrow.setTag((Object) (expand ? "left" : "right"));
                            // The row's detail graphs, built on its first expand (InsightExpandRunnable).
                            new InsightToggleClickListener(LoadInsightsTask.this, insightContainer, insightItem).onClick(view);
                        }
                    });

                    // Taps on the arrow are forwarded to the row, so both run the same toggle.
                    insightContainer.findViewById(R.id.insight_expand_arrow).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            insightContainer.performClick();
                        }
                    });

                    ((TextView)insightContainer.findViewById(R.id.insight_main_text)).setText(CryInsightsFragment.formatMarkup(insightItem.summary));
                    mainLayout.addView(insightContainer);
                }

                // Check if any daily count has data
                boolean isEmptyDay = true;
                // Counts are shown only if at least one day has a positive value; all zeros or an
                // empty list counts as an empty day.
                for (AnalysisReport.GraphPoint point : insight.dailyCounts) {
                    if (point.value > 0) {
                        isEmptyDay = false;
                        break;
                    }
                }

                // Counts
                if (!isEmptyDay) {
                    ConstraintLayout countLayout = (ConstraintLayout) getLayoutInflater().inflate(R.layout.cry_insight_count_duration, null);
                    // Direction 1 shows a rising arrow in the negative colour, and 2 a falling
                    // arrow in the positive colour. Any other direction keeps the layout's
                    // defaults, and the same rule is used for duration below.
                    if (FlagUtils.matches(1, insight.count.direction)) {
                        ((ImageView) countLayout.findViewById(R.id.count_direction_image)).setImageDrawable((Drawable) getResources().getDrawable(R.drawable.ic_stat_arrow_increase));
                        ((TextView) countLayout.findViewById(R.id.count_change_text)).setTextColor((int) getResources().getColor(R.color.cry_insight_negative));
                    } else if (FlagUtils.matches(2, insight.count.direction)) {
                        ((ImageView) countLayout.findViewById(R.id.count_direction_image)).setImageDrawable((Drawable) getResources().getDrawable(R.drawable.ic_insight_stat_arrow_decrease));
                        ((TextView) countLayout.findViewById(R.id.count_change_text)).setTextColor((int) getResources().getColor(R.color.cry_insight_positive));
                    }
                    ((TextView) countLayout.findViewById(R.id.count_main_text)).setText(CryInsightsFragment.formatMarkup(insight.count.value));
                    ((TextView) countLayout.findViewById(R.id.count_change_text)).setText(CryInsightsFragment.formatMarkup(insight.count.change));

                    // Duration
                    if (FlagUtils.matches(1, insight.duration.direction)) {
                        ((ImageView) countLayout.findViewById(R.id.duration_direction_image)).setImageDrawable((Drawable) getResources().getDrawable(R.drawable.ic_stat_arrow_increase));
                        ((TextView) countLayout.findViewById(R.id.duration_change_text)).setTextColor((int) getResources().getColor(R.color.cry_insight_negative));
                    } else if (FlagUtils.matches(2, insight.duration.direction)) {
                        ((ImageView) countLayout.findViewById(R.id.duration_direction_image)).setImageDrawable((Drawable) getResources().getDrawable(R.drawable.ic_insight_stat_arrow_decrease));
                        ((TextView) countLayout.findViewById(R.id.duration_change_text)).setTextColor((int) getResources().getColor(R.color.cry_insight_positive));
                    }
                    ((TextView) countLayout.findViewById(R.id.duration_main_text)).setText(CryInsightsFragment.formatMarkup(insight.duration.value));
                    ((TextView) countLayout.findViewById(R.id.duration_change_text)).setText(CryInsightsFragment.formatMarkup(insight.duration.change));
                    mainLayout.addView(countLayout);

                    // Count graph
                    RelativeLayout graphLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.cry_insight_day_graph, null);
                    ((TextView)graphLayout.findViewById(R.id.day_graph_title_text)).setText(R.string.crying_count);
                    final LinearLayout bodyLayout = (LinearLayout) graphLayout.findViewById(R.id.day_graph_body);
                    final RelativeLayout labelLayout = (RelativeLayout) graphLayout.findViewById(R.id.day_graph_labels);
                    final TextView maxLabel = (TextView) graphLayout.findViewById(R.id.maxText);

                    // Starts at -1, but this branch runs only when some day is above zero, so the
                    // maximum shown is at least 1.
                    int maxCryCount = -1;
                    for (AnalysisReport.GraphPoint point : insight.dailyCounts) {
                        if (point.value > maxCryCount) {
                            maxCryCount = point.value.intValue();
                        }
                        point.value.doubleValue();
                    }
                    // Splitting on "." keeps only the integer part before the episodes unit.
                    maxLabel.setText(String.valueOf(maxCryCount).split("\\.")[0] + " " + getResources().getString(R.string.episodes));

                    for (final AnalysisReport.GraphPoint point : insight.dailyCounts) {
                        ConstraintLayout barLayout = (ConstraintLayout) getLayoutInflater().inflate(R.layout.cry_insight_day_graph_bar, bodyLayout, false);
                        if (point.value > 0) {
                            // Bar colour blends from neutral to negative using point.size as the
                            // ArgbEvaluator fraction, and the height is that same fraction of the
                            // max bar height plus 5 px. Example: a 200 px max and size 0.5 give
                            // 105 px.
                            barLayout.findViewById(R.id.bar_inner).getBackground().setTint((int) new ArgbEvaluator().evaluate(point.size.floatValue(), getResources().getColor(R.color.cry_insight_neutral), getResources().getColor(R.color.cry_insight_negative)));
                            barLayout.findViewById(R.id.bar_inner).getLayoutParams().height = (int)(getResources().getDimensionPixelSize(R.dimen.insight_graph_bar_max_height) * point.size) + 5;
                        } else {
                            // Zero days get a flat 5 px stub with blank value text, so every day
                            // still takes a slot in the row.
                            barLayout.findViewById(R.id.bar_inner).getLayoutParams().height = 5;
                            ((TextView)barLayout.findViewById(R.id.value_text)).setText("");
                        }
                        bodyLayout.addView(barLayout);

                        // Every third bar, indexes 0, 3, 6 and so on, gets a date label in the
                        // label row below the graph.
                        final float index = (float) insight.dailyCounts.indexOf(point);
                        if (index % 3 == 0) {
                            final TextView label = (TextView) getLayoutInflater().inflate(R.layout.cry_insight_day_graph_label, (ViewGroup)labelLayout, false);
                            label.setText(point.getFormattedLabel());
                            labelLayout.addView(label);
                            // Placement waits 500 ms so the bar row has been laid out and its
                            // widths are known.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) label.getLayoutParams();
                                    // The slot width is the body width over (child count - 0.5),
                                    // truncated, times the index, plus a margin. Example: 700 px
                                    // and 14 bars give 51 px per slot, so index 3 sits at 153 px
                                    // plus margin. The result is clamped between 0 and the room
                                    // left for the label.
                                    int position = ((int)(bodyLayout.getWidth() / (bodyLayout.getChildCount() - 0.5)) * (int)index) + getResources().getDimensionPixelSize(R.dimen.day_graph_label_margin);
                                    if (position < 0) {
                                        position = 0;
                                    }
                                    if (position > labelLayout.getWidth() - label.getWidth()) {
                                        position = (labelLayout.getWidth() - label.getWidth());
                                    }
                                    params.leftMargin = position;
                                }
                            }, 500);
                        }
                    }

                    // The listener indexes the report lists by child position, so bars must stay
                    // one per point in list order.
                    bodyLayout.setOnTouchListener(new GraphTouchListener(maxLabel, (TextView)graphLayout.findViewById(R.id.on_touch_label), true, bodyLayout, insight));

                    mainLayout.addView(graphLayout);

                    // Duration graph
                    RelativeLayout durationGraphLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.cry_insight_day_graph, null);
                    ((TextView)durationGraphLayout.findViewById(R.id.day_graph_title_text)).setText(R.string.crying_duration);
                    final RelativeLayout durationLabelLayout = (RelativeLayout) durationGraphLayout.findViewById(R.id.day_graph_labels);
                    final LinearLayout durationBodyLayout = (LinearLayout) durationGraphLayout.findViewById(R.id.day_graph_body);
                    final TextView durationMaxLabel = (TextView) durationGraphLayout.findViewById(R.id.maxText);

                    // Durations are treated as seconds, so the maximum is multiplied by 1000
                    // before formatDuration, which takes milliseconds.
                    long maxCryDuration = -1;
                    for (AnalysisReport.GraphPoint point : insight.dailyDurations) {
                        if (point.value > maxCryDuration) {
                            maxCryDuration = point.value.longValue();
                        }
                        point.value.longValue();
                    }
                    durationMaxLabel.setText(formatDuration(maxCryDuration * 1000));

                    for (final AnalysisReport.GraphPoint point : insight.dailyDurations) {
                        ConstraintLayout barLayout = (ConstraintLayout) getLayoutInflater().inflate(R.layout.cry_insight_day_graph_bar, durationBodyLayout, false);
                        if (point.value > 0) {
                            // Duration bars use the same colour and height rule as the count bars.
                            barLayout.findViewById(R.id.bar_inner).getBackground().setTint((int) new ArgbEvaluator().evaluate(point.size.floatValue(), getResources().getColor(R.color.cry_insight_neutral), getResources().getColor(R.color.cry_insight_negative)));
                            barLayout.findViewById(R.id.bar_inner).getLayoutParams().height = (int)(getResources().getDimensionPixelSize(R.dimen.insight_graph_bar_max_height) * point.size) + 5;
                        } else {
                            barLayout.findViewById(R.id.bar_inner).getLayoutParams().height = 5;
                            ((TextView)barLayout.findViewById(R.id.value_text)).setText("");
                        }
                        durationBodyLayout.addView(barLayout);

                        final float index = (float) insight.dailyDurations.indexOf(point);
                        if (index % 3 == 0) {
                            final TextView label = (TextView) getLayoutInflater().inflate(R.layout.cry_insight_day_graph_label, (ViewGroup)durationLabelLayout, false);
                            label.setText(point.getFormattedLabel());
                            durationLabelLayout.addView(label);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) label.getLayoutParams();
                                    // Same slot placement as the count labels, but the final
                                    // margin is shifted 30 px further left.
                                    int position = ((int)(durationBodyLayout.getWidth() / (durationBodyLayout.getChildCount() - 0.5)) * (int)index) + getResources().getDimensionPixelSize(R.dimen.day_graph_label_margin);
                                    if (position < 0) {
                                        position = 0;
                                    }
                                    if (position > durationLabelLayout.getWidth() - label.getWidth()) {
                                        position = (durationLabelLayout.getWidth() - label.getWidth());
                                    }
                                    params.leftMargin = position - 30;
                                }
                            }, 500);
                        }
                    }

                    durationBodyLayout.setOnTouchListener(new GraphTouchListener(durationMaxLabel, (TextView)durationGraphLayout.findViewById(R.id.on_touch_label), false, durationBodyLayout, insight));

                    mainLayout.addView(durationGraphLayout);

                } else {
                    // When every daily count is zero but the report still has activity, a no-data
                    // note for the last day replaces the graphs.
                    if (insight.hasActivity()) {
                        TextView labelNoData = (TextView) getLayoutInflater().inflate(R.layout.insight_generic_label, null);
                        labelNoData.setText(getResources().getText(R.string.insight_last_day_no_data));
                        mainLayout.addView(labelNoData);
                    }
                }

                // 7-day detail table
                LinearLayout insightDetailLayout;

                // The largest hourly duration over all days scales the table's cell colours, and
                // it is only computed when there is activity.
                double maxDuration = 0;
                if (insight.hasActivity()) {
                    for (List<Double> day : insight.weeklyDurations) {
                        for (Double hour : day) {
                            if (hour > maxDuration) {
                                maxDuration = hour;
                            }
                        }
                    }
                }

                if (insight.hasActivity()) {
                    TextView labelData = (TextView) getLayoutInflater().inflate(R.layout.insight_generic_label, null);
                    labelData.setText(getResources().getText(R.string.insight_seven_day_w_data));
                    mainLayout.addView(labelData);

                    insightDetailLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.cry_insight_detail_table, null);

                    int dayNum = 0;
                    for (List<Double> day : insight.weeklyDurations) {
                        LinearLayout dayTable = (LinearLayout) getLayoutInflater().inflate(R.layout.cry_insight_detail_table_column, insightDetailLayout, false);

                        TextView dayTextCellView = (TextView) getLayoutInflater().inflate(R.layout.cry_insight_detail_table_cell, dayTable, false);
                        dayTextCellView.setTypeface(ResourcesCompat.getFont(InvidyoApplication.instance, R.font.figtree_semi_bold));
                        // Column dayNum is dated (6 - dayNum + dayOffset) days before now.
                        // Example: at offset 0, column 0 is six days ago and column 6 is today; at
                        // offset 2 every column moves two days earlier.
                        dayTextCellView.setText(BaseActivity.weekdayFormat.format(currentTime.minusDays(6 - dayNum + dayOffset).getMillis()));
                        dayTable.addView(dayTextCellView);

                        for (Double hour : day) {
                            TextView hourTextCellView = (TextView) getLayoutInflater().inflate(R.layout.cry_insight_detail_table_cell, dayTable, false);
                            if (hour > 0) {
                                // Any positive cell implies maxDuration is positive, so hour /
                                // maxDuration never divides by zero. A cell equal to the maximum
                                // gets the full negative tint, and the text converts its seconds
                                // to milliseconds.
                                hourTextCellView.setBackgroundColor((int) new ArgbEvaluator().evaluate((float) (hour / maxDuration), getResources().getColor(R.color.cry_insight_neutral_50), getResources().getColor(R.color.cry_insight_negative_50)));
                                hourTextCellView.setText(formatDuration(Double.valueOf(hour * 1000).longValue()));
                            } else {
                                // Empty hours get the plain box background and blank text, keeping
                                // the grid aligned.
                                hourTextCellView.setBackgroundColor((int) getResources().getColor(R.color.cry_insight_box_background));
                                hourTextCellView.setText("  ");
                            }
                            dayTable.addView(hourTextCellView);
                        }
                        insightDetailLayout.addView(dayTable);

                        dayNum++;
                    }

                    LinearLayout timeLabelLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.cry_insight_detail_table_column, insightDetailLayout, false);
                    // 25 cells: a blank first cell lines up with the weekday header row, then 24
                    // hour labels.
                    for (int i = 0; i < 25; i++) {
                        TextView timeTextCellView = (TextView) getLayoutInflater().inflate(R.layout.cry_insight_detail_table_cell, timeLabelLayout, false);
                        if (i > 0) {
                            if (dayOffset == 0) {
                                // For today, labels run back from the current hour: i = 24 is this
                                // hour at minute zero and i = 1 is 23 hours earlier.
                                timeTextCellView.setText(BaseActivity.hourFormat.format(currentTime.minusHours(24 - i).withMinuteOfHour(0).getMillis()));
                            } else {
                                // For past days, labels count from today's midnight instead: i =
                                // 24 is 00:00 and i = 1 is 01:00 of the previous day.
                                timeTextCellView.setText(BaseActivity.hourFormat.format(currentTime.withHourOfDay(0).minusHours(24 - i).withMinuteOfHour(0).getMillis()));
                            }

                        } else {
                            timeTextCellView.setText("  ");
                        }
                        timeLabelLayout.addView(timeTextCellView);
                    }
                    insightDetailLayout.addView(timeLabelLayout);

                    mainLayout.addView(insightDetailLayout);
                } else {

                    TextView labelNoData = (TextView) getLayoutInflater().inflate(R.layout.insight_generic_label, null);
                    labelNoData.setText(getResources().getText(R.string.insight_seven_day_no_data));
                    mainLayout.addView(labelNoData);
                }
            }

            // Runs whether or not views were built, so a failed load still removes the spinner.
            try { getWatchCameraActivity().hideDownloadSpinner(); } catch (LoadException e) { }

            // The base class runs after the views are built.
            super.onPostExecute(o);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Clearing the main layout first keeps a reload from stacking a second set of rows and
            // graphs under the old ones.
            try { getWatchCameraActivity().showDownloadSpinner(); } catch (LoadException e) { }
            ((LinearLayout) rootView.findViewById(R.id.cry_insights_main_layout)).removeAllViews();
        }
    }

    /**
     * Posted by the date buttons after the debounce delay; each run starts a new task, because a
     * finished AsyncTask cannot run again.
     */
    public final class RefreshRunnable implements Runnable {
        @Override
        public void run() {
            try {
                LoadInsightsTask task = new LoadInsightsTask();
                getWatchCameraActivity().addTask(task);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } catch (LoadException e) {
            }
        }
    }

    /**
     * Touch handler for one bar graph: while a finger is down it highlights the touched bar and
     * places a tooltip above it, and on release it restores the max label.
     */
    public final class GraphTouchListener implements View.OnTouchListener {

        /**
         * Chooses whether dailyCounts or dailyDurations feeds the tooltip text and colour.
         */
        public final boolean isCountGraph;
        public final LinearLayout container;
        public final AnalysisReport insight;
        public final TextView countLabel;
        public final TextView tooltipLabel;

        /**
         * countLabel is the graph's max label, hidden during a touch; tooltipLabel is the floating
         * value label.
         */
        public GraphTouchListener(TextView countLabel, TextView tooltipLabel, boolean isCountGraph, LinearLayout container, AnalysisReport insight) {
            this.countLabel = countLabel;
            this.isCountGraph = isCountGraph;
            this.container = container;
            this.insight = insight;
            this.tooltipLabel = tooltipLabel;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The listener is set on the bar row itself, so v is that LinearLayout and the event
            // coordinates share its children's frame.
            LinearLayout bodyLayout = (LinearLayout) v;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // Each bar's frame is hit-tested against the touch point; the matching bar is
                    // highlighted, and every other bar's highlight is set to GONE in the same
                    // pass.
                    for (int i = 0; i < bodyLayout.getChildCount(); i++) {
                        View child = bodyLayout.getChildAt(i);
                        Rect childRect = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                        if (childRect.contains((int)event.getX(), (int) event.getY())) {
                            View highlightView = (RelativeLayout) child.findViewById(R.id.bar_highlight);
                            countLabel.setVisibility(View.GONE);

                            if (isCountGraph) {
                                // Child index i is used directly as the list index, relying on one
                                // bar per point in list order. Zero-value bars keep the tooltip
                                // and highlight invisible but still update the text.
                                if (insight.dailyCounts.get(i).value > 0) {
                                    ((RelativeLayout)highlightView).setVisibility(View.VISIBLE);
                                    tooltipLabel.setVisibility(View.VISIBLE);
                                } else {
                                    ((RelativeLayout)highlightView).setVisibility(View.INVISIBLE);
                                    tooltipLabel.setVisibility(View.INVISIBLE);
                                }

                                tooltipLabel.setText(insight.dailyCounts.get(i).value.toString().split("\\.")[0] + " " + getResources().getString(R.string.episodes));
                                tooltipLabel.getBackground().setTint((int) new ArgbEvaluator().evaluate(((AnalysisReport.GraphPoint)insight.dailyCounts.get(i)).size.floatValue(), getResources().getColor(R.color.cry_insight_neutral), getResources().getColor(R.color.cry_insight_negative)));
                                highlightView.getBackground().setTint((int) new ArgbEvaluator().evaluate(insight.dailyCounts.get(i).size.floatValue(), getResources().getColor(R.color.cry_insight_neutral), getResources().getColor(R.color.cry_insight_negative)));

                            } else {
                                if (insight.dailyDurations.get(i).value > 0) {
                                    ((RelativeLayout)highlightView).setVisibility(View.VISIBLE);
                                    tooltipLabel.setVisibility(View.VISIBLE);
                                } else {
                                    ((RelativeLayout)highlightView).setVisibility(View.INVISIBLE);
                                    tooltipLabel.setVisibility(View.INVISIBLE);
                                }
                                tooltipLabel.setText(formatDuration(Double.valueOf(insight.dailyDurations.get(i).value * 1000).longValue()));
                                tooltipLabel.getBackground().setTint((int) new ArgbEvaluator().evaluate(insight.dailyDurations.get(i).size.floatValue(), getResources().getColor(R.color.cry_insight_neutral), getResources().getColor(R.color.cry_insight_negative)));
                                ((RelativeLayout)highlightView).getBackground().setTint((int) new ArgbEvaluator().evaluate(insight.dailyDurations.get(i).size.floatValue(), getResources().getColor(R.color.cry_insight_neutral), getResources().getColor(R.color.cry_insight_negative)));
                            }

                            // Alpha 64 out of 255 keeps the highlight about a quarter opaque over
                            // the bar.
                            highlightView.getBackground().setAlpha(64);
                            tooltipLabel.invalidate();
                            tooltipLabel.requestLayout();
                            int left = child.getLeft();
                            int graphBarMargin = getResources().getDimensionPixelSize(R.dimen.day_graph_margin);
                            // Centres the tooltip over the bar, shifted by the graph margin.
                            // Example: bar left 100, width 40, tooltip 60, margin 16 gives 100 +
                            // 20 - 30 + 16 = 106. The value is then clamped to the container width
                            // plus both margins.
                            int position = left + child.getWidth() / 2 - tooltipLabel.getWidth() / 2 + graphBarMargin;
                            if (position < 0) {
                                position = 0;
                            }
                            if (position > container.getWidth() + graphBarMargin * 2 - tooltipLabel.getWidth()) {
                                position = container.getWidth() + graphBarMargin * 2 - tooltipLabel.getWidth();
                            }
                            ((RelativeLayout.LayoutParams) tooltipLabel.getLayoutParams()).leftMargin = position;
                        } else {
                            // Bars not under the finger lose any highlight from an earlier move.
                            RelativeLayout highlightView = (RelativeLayout) child.findViewById(R.id.bar_highlight);
                            highlightView.setVisibility(View.GONE);
                        }
                    }
                    // Returning true for ACTION_DOWN is what makes the view receive the following
                    // MOVE and UP events.
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_CANCEL:
                    // Ending or cancelling the gesture brings back the max label and removes every
                    // highlight and the tooltip.
                    countLabel.setVisibility(View.VISIBLE);
                    for (int j = 0; j < bodyLayout.getChildCount(); j++) {
                        View child2 = bodyLayout.getChildAt(j);
                        RelativeLayout highlightView2 = (RelativeLayout) child2.findViewById(R.id.bar_highlight);
                        highlightView2.setVisibility(View.GONE);
                    }
                    tooltipLabel.setVisibility(View.GONE);
                    return true;
                default:
                    return true;
            }
        }
    }
}
