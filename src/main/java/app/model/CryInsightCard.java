/*
 * Holds the data for one event card and, for cry insights, turns the stored report JSON into rows
 * on screen. render parses the JSON into an AnalysisReport and fills the summary text and mood
 * banner. It then inflates one row per insight and wires both the row tap and the arrow tap to an
 * ExpandClickListener, which later builds graphs through DetailListPopulator. The static helpers
 * serve that path: escapeTagSpaces prepares markup text, and the two finders map a 1-based day to
 * that day's bar or value label inside a graph. The other fields are plain values kept through
 * setters and getters; setJson must run before render, or render draws nothing.
 */
package app.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONException;

import app.api.LoadException;
import app.ui.CryInsightsFragment;
import app.ui.LiveViewFragment;
import tr.com.obbetec.invidyo.R;

import util.FlagUtils;

public final class CryInsightCard {
    public Playlist insight;
    public List<Video> items;
    public Episode source;
    public EventType type;
    public CombinedSession context;
    public Results model;
    public Long timestamp;
    public Double score;
    /**
     * Raw report text that render parses together with the baby name; while it is null, render
     * changes nothing.
     */
    public String json;
    /**
     * Stored and returned as given; no method here reads it for rendering.
     */
    public int selectedIndex;

    /**
     * Created once in the constructor and final, so getViews always hands out this same list.
     */
    public final ArrayList<Location> views;

    /**
     * Event kinds a card can carry; of these, render acts only on CRY_INSIGHT.
     */
    public enum EventType {
        MOTION_AUDIO,
        FACE,
        TEMPERATURE_OUTSIDE_LIMITS,
        HUMIDITY_OUTSIDE_LIMITS,
        CRY,
        CRY_INSIGHT,
        SMILE,
        COUGHING,
        SUMMARY,
        SLEEP,
        AUTO_SLEEP,
        MEMORY,
        DISCONNECT
    }

    /**
     * items and views start as empty lists; every other field stays null, or zero for
     * selectedIndex, until its setter runs.
     */
    public CryInsightCard(final EventType type) {
        this.items = new ArrayList<Video>();
        new ArrayList<View>();
        this.views = new ArrayList<Location>();
        this.type = type;
    }

    /**
     * Finds each [tag]...[/tag] body and turns the first space of that body into &nbsp;. For
     * example, "[smile]two days[/smile]" becomes "[smile]two&nbsp;days[/smile]".
     */
    public static String escapeTagSpaces(String input, String tag) {
        // The tag text goes into the pattern unescaped, so it must contain no regex symbols. The
        // lazy (.+?) stops at the first closing tag, DOTALL lets a body span lines, and an empty
        // body never matches.
        Pattern p = Pattern.compile("\\[" + tag + "\\](.+?)\\[/" + tag + "\\]", Pattern.DOTALL);

        ArrayList<String> matchList = new ArrayList<String>();
        Matcher m = p.matcher(input);
        while (m.find()) {
            matchList.add(m.group(1));
        }

        for(String s : matchList) {
            // String.replace swaps every copy of the body anywhere in input, including copies
            // outside the tags, and only the body's first space changes: "three more days" becomes
            // "three&nbsp;more days". A body with no space stays as it is.
            input = input.replace(s, s.replaceFirst(" ", "&nbsp;"));
        }

        return input;
    }

    /**
     * Maps a 1-based day to its bar view in graph, so day 3 looks up day_3_bar. Days outside 1 to
     * 14 give null, and so does an id the inflated layout lacks; the null goes back to the caller
     * unchecked.
     */
    public static View findDayBar(CryInsightCard cryInsightCard, View graph, int day) {
        switch (day) {
            case 1:
                return graph.findViewById(R.id.day_1_bar);
            case 2:
                return graph.findViewById(R.id.day_2_bar);
            case 3:
                return graph.findViewById(R.id.day_3_bar);
            case 4:
                return graph.findViewById(R.id.day_4_bar);
            case 5:
                return graph.findViewById(R.id.day_5_bar);
            case 6:
                return graph.findViewById(R.id.day_6_bar);
            case 7:
                return graph.findViewById(R.id.day_7_bar);
            case 8:
                return graph.findViewById(R.id.day_8_bar);
            case 9:
                return graph.findViewById(R.id.day_9_bar);
            case 10:
                return graph.findViewById(R.id.day_10_bar);
            case 11:
                return graph.findViewById(R.id.day_11_bar);
            case 12:
                return graph.findViewById(R.id.day_12_bar);
            case 13:
                return graph.findViewById(R.id.day_13_bar);
            case 14:
                return graph.findViewById(R.id.day_14_bar);
            default:
                return null;
        }
    }

    /**
     * Uses the same 1-based mapping as findDayBar but returns the day's value label, or null
     * outside 1 to 14.
     */
    public static View findDayValueText(CryInsightCard cryInsightCard, View graph, int day) {
        switch (day) {
            case 1:
                return graph.findViewById(R.id.day_1_value_text);
            case 2:
                return graph.findViewById(R.id.day_2_value_text);
            case 3:
                return graph.findViewById(R.id.day_3_value_text);
            case 4:
                return graph.findViewById(R.id.day_4_value_text);
            case 5:
                return graph.findViewById(R.id.day_5_value_text);
            case 6:
                return graph.findViewById(R.id.day_6_value_text);
            case 7:
                return graph.findViewById(R.id.day_7_value_text);
            case 8:
                return graph.findViewById(R.id.day_8_value_text);
            case 9:
                return graph.findViewById(R.id.day_9_value_text);
            case 10:
                return graph.findViewById(R.id.day_10_value_text);
            case 11:
                return graph.findViewById(R.id.day_11_value_text);
            case 12:
                return graph.findViewById(R.id.day_12_value_text);
            case 13:
                return graph.findViewById(R.id.day_13_value_text);
            case 14:
                return graph.findViewById(R.id.day_14_value_text);
            default:
                return null;
        }
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final Playlist getInsight() {
        return insight;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show in the card.
     */
    public final List<Video> getItems() {
        return items;
    }

    public final Episode getSource() {
        return source;
    }

    public final CryInsightCard.EventType getType() {
        return type;
    }

    /**
     * Returns the same list object on every call; callers add to it or read it directly.
     */
    public final ArrayList<Location> getViews() {
        return views;
    }

    public final CombinedSession getContext() {
        return context;
    }

    public final Results getModel() {
        return model;
    }

    public final Long getTimestamp() {
        return timestamp;
    }

    public final Double getScore() {
        return score;
    }

    // Only cry insights
    public final void render(final String babyName, final ConstraintLayout summaryContainer, final LinearLayout expandableComponentsContainer, final RelativeLayout moreDetailsButton, final LiveViewFragment c) {
        // A LoadException anywhere in this block ends rendering quietly, and any rows already
        // posted stay.
        try {
            // Other event types, or a card with no JSON, leave every view untouched.
            if (type.equals(CryInsightCard.EventType.CRY_INSIGHT) && json != null) {
                AnalysisReport report = null;
                try {
                    // Malformed JSON returns before any view is touched, so the card keeps
                    // whatever it showed before.
                    report = AnalysisReport.fromJson(json, babyName);
                } catch (JSONException e) {
                    return;
                }

                DateTime.now(DateTimeZone.getDefault());

                TextView summaryTextView = (TextView) summaryContainer.findViewById(R.id.summary_main_text);
                // The headline passes through the fragment's markup formatter before it is
                // displayed.
                summaryTextView.setText(CryInsightsFragment.formatMarkup(report.headline));

                // The mood's ordinal picks the banner: 0 gives cry_small_3, 1 gives cry_small_2
                // and 2 gives cry_small_1. Any other value keeps the layout's image.
                switch (FlagUtils.ordinal(report.mood)) {
                    case 0:
                        ((ImageView) summaryContainer.findViewById(R.id.insight_banner_image)).setImageDrawable(c.getResources().getDrawable(R.drawable.cry_small_3));
                        break;
                    case 1:
                        ((ImageView) summaryContainer.findViewById(R.id.insight_banner_image)).setImageDrawable(c.getResources().getDrawable(R.drawable.cry_small_2));
                        break;
                    case 2:
                        ((ImageView) summaryContainer.findViewById(R.id.insight_banner_image)).setImageDrawable(c.getResources().getDrawable(R.drawable.cry_small_1));
                        break;
                }

                // The button is only ever shown here and never hidden, so a container that showed
                // it before keeps it even with an empty report.
                if(report.insights.size() > 0) {
                    moreDetailsButton.setVisibility(View.VISIBLE);
                }

                for(AnalysisReport.Insight i : report.insights) {

                    // Inflated with no parent, so the row takes default layout params from the
                    // container when AddDetailRunnable adds it.
                    RelativeLayout insightRow = (RelativeLayout) c.getHostActivity().getLayoutInflater().inflate(R.layout.cry_insight_insight_item_small, null);

                    // The insight style's ordinal tints the arrow: 0 is negative, 1 is the
                    // gradient color and 2 is positive. Other values leave the arrow untinted.
                    switch (FlagUtils.ordinal(i.style)) {
                        case 0:
                            ((ImageView) insightRow.findViewById(R.id.insight_expand_arrow)).setColorFilter(c.getResources().getColor(R.color.cry_insight_negative));
                            break;
                        case 1:
                            ((ImageView) insightRow.findViewById(R.id.insight_expand_arrow)).setColorFilter(c.getResources().getColor(R.color.top_menu_gradient_1));
                            break;
                        case 2:
                            ((ImageView) insightRow.findViewById(R.id.insight_expand_arrow)).setColorFilter(c.getResources().getColor(R.color.cry_insight_positive));
                            break;
                    }

                    // A tap on the row is forwarded to the arrow, so both reach the single
                    // ExpandClickListener set below.
                    insightRow.setOnClickListener(new InsightRowClickListener(insightRow));

                    TextView insightMainText = (TextView) insightRow.findViewById(R.id.insight_main_text);
                    // Each row keeps its own Insight, which is handed to the arrow's listener so
                    // the graphs built later come from that insight's details.
                    insightMainText.setText(CryInsightsFragment.formatMarkup(i.summary));

                    ((ImageView) insightRow.findViewById(R.id.insight_expand_arrow)).setOnClickListener(new ExpandClickListener(this, insightRow, c, i));

                    // Set on every pass, so the container becomes visible as soon as one insight
                    // exists. The row is then added on the UI thread, and rows keep the order of
                    // report.insights.
                    expandableComponentsContainer.setVisibility(View.VISIBLE);

                    // Generating UI
                    c.getActivity().runOnUiThread(new AddDetailRunnable(expandableComponentsContainer, insightRow));
                }
            }
        } catch (LoadException e) {
        }
    }

    public final void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public final void setInsight(Playlist insight) {
        this.insight = insight;
    }

    /**
     * Replaces the list object outright, dropping the empty list made by the constructor.
     */
    public final void setItems(ArrayList<Video> items) {
        this.items = items;
    }

    /**
     * render reads this text each time it runs, so a new value is parsed again on the next render.
     */
    public final void setJson(String json) {
        this.json = json;
    }

    public final void setSource(Episode source) {
        this.source = source;
    }

    public final void setType(EventType type) {
        this.type = type;
    }

    public final void setContext(CombinedSession context) {
        this.context = context;
    }

    public final void setModel(Results model) {
        this.model = model;
    }

    public final void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setScore(Double score) {
        this.score = score;
    }
}
