/*
 * Runs on a thread of its own. It fills an insight card's detail list with bar graphs and then
 * toggles the list's bottom constraint. Each detail of the listener's insight becomes one inflated
 * graph. Its caption is converted from bracket tags to HTML, and each point fills one day slot
 * with value text, a one-letter name, a scaled bar and colors. Only the last point sets the limit
 * line color and keeps its value text visible at first. Adding views and applying params are
 * handed to the UI thread as AddGraphRunnable and ApplyLayoutParamsRunnable posts, in that order.
 */
package app.ui;

import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import java.util.regex.Pattern;

import app.api.LoadException;
import app.model.AnalysisReport;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

/**
 * On the first expand, builds one graph per insight detail. On every run it flips the detail
 * list's params.bottomToBottom and applies it on the UI thread.
 */
public final class InsightExpandRunnable implements Runnable {
    /**
     * This is the detail list that receives one graph per detail. Graphs are built only when it
     * has no children at the moment this runs.
     */
    public final LinearLayout container;
    /**
     * This is the click listener that started the run. It gives access to the insight, the card
     * layout and the holder, whose owner supplies the inflater, resources and host activity.
     */
    public final InsightToggleClickListener listener;
    /**
     * These are the target's layout params. They are changed in run() and applied to the target
     * later by ApplyLayoutParamsRunnable.
     */
    public final ConstraintLayout.LayoutParams params;
    /**
     * The params are applied to this view. The click listener finds it from the clicked view,
     * while it finds container from the card layout.
     */
    public final LinearLayout target;

    public InsightExpandRunnable(InsightToggleClickListener listener, LinearLayout container, ConstraintLayout.LayoutParams params, LinearLayout target) {
        this.listener = listener;
        this.container = container;
        this.params = params;
        this.target = target;
    }

    @Override
    public final void run() {
        ConstraintLayout graph;
        int limitColor;

        // A child count of zero means no graph has been added yet; later toggles go straight to
        // the constraint flip. Graphs are added through queued UI posts, so the count rises only
        // once those posts run.
        if (this.container.getChildCount() == 0) {
            try {
                // A LoadException while logging the "CryInsightExpand" event is ignored, so graph
                // building still goes ahead.
                InvidyoApplication.logEvent("CryInsightExpand", this.listener.holder.owner.getWatchCameraActivity());
            } catch (LoadException ex) {
            }

            for (AnalysisReport.Detail detail : this.listener.insight.details) {
                // Fewer than eight points use the one-week layout, and eight or more use the
                // two-week layout. For example, 7 points pick the week graph and 14 pick the
                // two-week graph.
                if (detail.points.size() < 8) {
                    // The layout is inflated with a null parent, so it has no container layout
                    // params until AddGraphRunnable adds it.
                    graph = (ConstraintLayout) this.listener.holder.owner.getLayoutInflater().inflate(R.layout.cry_insight_simple_week_graph, null);
                } else {
                    graph = (ConstraintLayout) this.listener.holder.owner.getLayoutInflater().inflate(R.layout.cry_insight_simple_two_week_graph, null);
                }

                // The touch listener is set on graph_container, not on the whole graph. It gets
                // this runnable to reach the shared holder, and the detail to know how many bars
                // to test.
                graph.findViewById(R.id.graph_container).setOnTouchListener(new GraphTouchListener(this, detail));
                TextView detailText = (TextView) graph.findViewById(R.id.graph_detail_text);
                // The detail text goes through nonBreakSpacesInTag three times, once each for
                // "smile", "frown" and "neutral", before the tags are replaced.
                String detailString = this.listener.holder.owner.nonBreakSpacesInTag(this.listener.holder.owner.nonBreakSpacesInTag(this.listener.holder.owner.nonBreakSpacesInTag(detail.detail, "smile"), "frown"), "neutral");
                // Pattern.quote makes the brackets and slash literal. Unquoted, "[frown]" would be
                // a character class that matches any single one of its letters.
                String quote = Pattern.quote("[frown]");
                String quote2 = Pattern.quote("[/frown]");
                String quote3 = Pattern.quote("[smile]");
                String quote4 = Pattern.quote("[/smile]");
                String quote5 = Pattern.quote("[neutral]");
                String quote6 = Pattern.quote("[/neutral]");
                // The negative color is turned into "#" plus its hex digits and parsed back to an
                // int. The positive and neutral colors get the same round trip inline below.
                StringBuilder stringBuilder = new StringBuilder();

                stringBuilder.append("#");
                stringBuilder.append(Integer.toHexString(ContextCompat.getColor(InvidyoApplication.instance, R.color.cry_insight_negative)));
                // Each mood tag pair becomes bold, big and font tags whose color attribute is the
                // parsed color int. "[em]" becomes bold, and "[strong]" and "[strength]" become
                // strong. For example, "[em]3[/em]" turns into 3 inside a b element. Bracket tags
                // not listed here stay as literal text.
                detailText.setText(new SpannableString(Html.fromHtml(detailString.replaceAll(quote, "<b><big><font color=\"" + Color.parseColor(stringBuilder.toString()) + "\">").replaceAll(quote2, "</font></big></b>").replaceAll(quote3, "<b><big><font color=\"" + Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(InvidyoApplication.instance, R.color.cry_insight_positive))) + "\">").replaceAll(quote4, "</font></big></b>").replaceAll(quote5, "<b><big><font color=\"" + Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(InvidyoApplication.instance, R.color.cry_insight_text_neutral))) + "\">").replaceAll(quote6, "</font></big></b>").replaceAll(Pattern.quote("[em]"), "<b>").replaceAll(Pattern.quote("[/em]"), "</b>").replaceAll(Pattern.quote("[strong]"), "<strong>").replaceAll(Pattern.quote("[/strong]"), "</strong>").replaceAll(Pattern.quote("[strength]"), "<strong>").replaceAll(Pattern.quote("[/strength]"), "</strong>"))));
                // barColor starts neutral and changes only when a point has a recognized color, so
                // it carries over from point to point. A point with no color is tinted like the
                // point before it.
                int barColor = this.listener.holder.owner.getResources().getColor(R.color.cry_insight_graph_neutral_bar);
                // limitColor also starts neutral, and only the last point's color can change it.
                limitColor = this.listener.holder.owner.getResources().getColor(R.color.cry_insight_graph_neutral_bar);
                // Each point index is mapped to one day slot of the inflated layout.
                int dayIndex = 0;
                while (dayIndex < detail.points.size()) {
                    String watchDigits;
                    TextView valueView;
                    TextView valueNameView;
                    View barInner;
                    // Indices 0 to 13 select the day_1 to day_14 views. Each slot that is used
                    // must exist in the inflated layout, because the name text and bar are used
                    // without a null check.
                    switch (dayIndex) {
                        case 0:
                            valueView = (TextView) graph.findViewById(R.id.day_1_value_text);
                            valueNameView = (TextView) graph.findViewById(R.id.day_1_name_text);
                            barInner = (RelativeLayout) graph.findViewById(R.id.day_1_bar_inner);
                            break;
                        case 1:
                            valueView = (TextView) graph.findViewById(R.id.day_2_value_text);
                            valueNameView = (TextView) graph.findViewById(R.id.day_2_name_text);
                            barInner = (RelativeLayout) graph.findViewById(R.id.day_2_bar_inner);
                            break;
                        case 2:
                            valueView = (TextView) graph.findViewById(R.id.day_3_value_text);
                            valueNameView = (TextView) graph.findViewById(R.id.day_3_name_text);
                            barInner = (RelativeLayout) graph.findViewById(R.id.day_3_bar_inner);
                            break;
                        case 3:
                            valueView = (TextView) graph.findViewById(R.id.day_4_value_text);
                            valueNameView = (TextView) graph.findViewById(R.id.day_4_name_text);
                            barInner = (RelativeLayout) graph.findViewById(R.id.day_4_bar_inner);
                            break;
                        case 4:
                            valueView = (TextView) graph.findViewById(R.id.day_5_value_text);
                            valueNameView = (TextView) graph.findViewById(R.id.day_5_name_text);
                            barInner = (RelativeLayout) graph.findViewById(R.id.day_5_bar_inner);
                            break;
                        case 5:
                            valueView = (TextView) graph.findViewById(R.id.day_6_value_text);
                            valueNameView = (TextView) graph.findViewById(R.id.day_6_name_text);
                            barInner = (RelativeLayout) graph.findViewById(R.id.day_6_bar_inner);
                            break;
                        case 6:
                            valueView = (TextView) graph.findViewById(R.id.day_7_value_text);
                            valueNameView = (TextView) graph.findViewById(R.id.day_7_name_text);
                            barInner = (RelativeLayout) graph.findViewById(R.id.day_7_bar_inner);
                            break;
                        case 7:
                            valueView = (TextView) graph.findViewById(R.id.day_8_value_text);
                            valueNameView = (TextView) graph.findViewById(R.id.day_8_name_text);
                            barInner = (RelativeLayout) graph.findViewById(R.id.day_8_bar_inner);
                            break;
                        case 8:
                            valueView = (TextView) graph.findViewById(R.id.day_9_value_text);
                            valueNameView = (TextView) graph.findViewById(R.id.day_9_name_text);
                            barInner = (RelativeLayout) graph.findViewById(R.id.day_9_bar_inner);
                            break;
                        case 9:
                            valueView = (TextView) graph.findViewById(R.id.day_10_value_text);
                            valueNameView = (TextView) graph.findViewById(R.id.day_10_name_text);
                            barInner = (RelativeLayout) graph.findViewById(R.id.day_10_bar_inner);
                            break;
                        case 10:
                            valueView = (TextView) graph.findViewById(R.id.day_11_value_text);
                            valueNameView = (TextView) graph.findViewById(R.id.day_11_name_text);
                            barInner = (RelativeLayout) graph.findViewById(R.id.day_11_bar_inner);
                            break;
                        case 11:
                            valueView = (TextView) graph.findViewById(R.id.day_12_value_text);
                            valueNameView = (TextView) graph.findViewById(R.id.day_12_name_text);
                            barInner = (RelativeLayout) graph.findViewById(R.id.day_12_bar_inner);
                            break;
                        case 12:
                            valueView = (TextView) graph.findViewById(R.id.day_13_value_text);
                            valueNameView = (TextView) graph.findViewById(R.id.day_13_name_text);
                            barInner = (RelativeLayout) graph.findViewById(R.id.day_13_bar_inner);
                            break;
                        case 13:
                            valueView = (TextView) graph.findViewById(R.id.day_14_value_text);
                            valueNameView = (TextView) graph.findViewById(R.id.day_14_name_text);
                            barInner = (RelativeLayout) graph.findViewById(R.id.day_14_bar_inner);
                            break;
                        // An index of 14 or more falls back to the day_1 slot and overwrites the
                        // first day's views.
                        default:
                            valueView = (TextView) graph.findViewById(R.id.day_1_value_text);
                            valueNameView = (TextView) graph.findViewById(R.id.day_1_name_text);
                            barInner = (RelativeLayout) graph.findViewById(R.id.day_1_bar_inner);
                            break;
                    }

                    // b stays -1 unless the last point's color is one of the four known names, so
                    // any other string leaves limitColor neutral.
                    byte b = -1;
                    // Only the last point sets the limit color. For example, with 7 points whose
                    // seventh is "frown", the limit line gets cry_insight_negative_50.
                    if (dayIndex == detail.points.size() - 1 && detail.points.get(dayIndex).color != null) {
                        watchDigits = detail.points.get(dayIndex).color;
                        switch (watchDigits) {
                            case "dim_frown":
                                b = (byte) 0;
                                break;
                            case "dim_smile":
                                b = (byte) 1;
                                break;
                            case "frown":
                                b = (byte) 2;
                                break;
                            case "smile":
                                b = (byte) 3;
                                break;
                        }
                        // Each of the four known colors maps to its 50 variant for the limit line.
                        switch (b) {
                            case 0:
                                limitColor = this.listener.holder.owner.getResources().getColor(R.color.cry_insight_dim_negative_50);
                                break;
                            case 1:
                                limitColor = this.listener.holder.owner.getResources().getColor(R.color.cry_insight_dim_positive_50);
                                break;
                            case 2:
                                limitColor = this.listener.holder.owner.getResources().getColor(R.color.cry_insight_negative_50);
                                break;
                            case 3:
                                limitColor = this.listener.holder.owner.getResources().getColor(R.color.cry_insight_positive_50);
                                break;
                            // An unknown name leaves limitColor as it was.
                            default:
                                break;
                        }
                    }
                    // A value of zero or less leaves the value text as inflated. unit must be
                    // non-null here, because equals is called on it.
                    if (detail.points.get(dayIndex).value.doubleValue() > 0.0d) {
                        if (detail.points.get(dayIndex).unit.equals("secs")) {
                            // Seconds are multiplied by 1000, truncated to a long and passed to
                            // formatDuration. For example, 12.5 secs becomes 12500.
                            valueView.setText(String.valueOf(CryInsightsFragment.formatDuration(Long.valueOf((long) (detail.points.get(dayIndex).value.doubleValue() * 1000.0d)))));
                        } else {
                            // Other units show the part of the value's string before the first
                            // dot. For example, 3.0 shows "3".
                            valueView.setText(String.valueOf(detail.points.get(dayIndex).value.toString().split("\\.")[0]));
                        }
                    }
                    // Only the last point's value text starts out visible; GraphTouchListener
                    // shows the others on touch.
                    if (dayIndex != detail.points.size() - 1) {
                        valueView.setVisibility(View.INVISIBLE);
                    }

                    // getFormattedLabel() must return a non-empty string, because charAt(0) throws on an
                    // empty one.
                    valueNameView.setText(String.valueOf(detail.points.get(dayIndex).getFormattedLabel().charAt(0)));
                    // Bar height is the max height times size, truncated. For example, 120 px
                    // times 0.5 gives 60 px.
                    barInner.getLayoutParams().height = (int) (this.listener.holder.owner.getResources().getDimensionPixelSize(R.dimen.insight_weekly_graph_bar_max_height) * detail.points.get(dayIndex).size);
                    // This color switch runs for every point, not only the last, and sets both the
                    // bar tint and the value text color.
                    if (detail.points.get(dayIndex).color != null) {
                        watchDigits = detail.points.get(dayIndex).color;
                        byte b2 = -1;
                        switch (watchDigits) {
                            case "dim_frown":
                                b2 = (byte) 0;
                                break;
                            case "dim_smile":
                                b2 = (byte) 1;
                                break;
                            case "frown":
                                b2 = (byte) 2;
                                break;
                            case "smile":
                                b2 = (byte) 3;
                                break;
                        }
                        // dim_frown and dim_smile pair a dim bar with the full negative or
                        // positive text color. frown and smile use one color for both.
                        switch (b2) {
                            case 0:
                                barColor = this.listener.holder.owner.getResources().getColor(R.color.cry_insight_dim_negative);
                                valueView.setTextColor(this.listener.holder.owner.getResources().getColor(R.color.cry_insight_negative));
                                break;
                            case 1:
                                barColor = this.listener.holder.owner.getResources().getColor(R.color.cry_insight_dim_positive);
                                valueView.setTextColor(this.listener.holder.owner.getResources().getColor(R.color.cry_insight_positive));
                                break;
                            case 2:
                                barColor = this.listener.holder.owner.getResources().getColor(R.color.cry_insight_negative);
                                valueView.setTextColor(barColor);
                                break;
                            case 3:
                                barColor = this.listener.holder.owner.getResources().getColor(R.color.cry_insight_positive);
                                valueView.setTextColor(barColor);
                                break;
                            // An unrecognized color string sets only the text color to
                            // text_color_2 and keeps barColor from earlier points.
                            default:
                                valueView.setTextColor(this.listener.holder.owner.getResources().getColor(R.color.text_color_2));
                                break;
                        }
                    }
                    // The tint is applied on every pass, so a point with no color still gets the
                    // current barColor.
                    barInner.getBackground().setTint(barColor);
                    // The limit line is set on every pass. After the loop it holds the color
                    // chosen while the last point was processed.
                    graph.findViewById(R.id.limit_line).setBackgroundColor(limitColor);
                    dayIndex++;
                }
                try {
                    // Adding the graph is posted to the UI thread. On a LoadException this graph
                    // is dropped and the loop goes on with the next detail.
                    this.listener.holder.owner.getHostActivity().runOnUiThread(new AddGraphRunnable(this, graph));
                } catch (LoadException ex) {
                }
            }
        }
        // Switch the list's constraint between the main text's id and unset (-1)
        if (this.params.bottomToBottom == -1) {
            // The id is taken from the card layout held by the listener, so bottomToBottom becomes
            // the main text view's id.
            this.params.bottomToBottom = this.listener.layout.findViewById(R.id.insight_main_text).getId();
        } else {
            this.params.bottomToBottom = -1;
        }
        // This is posted after every AddGraphRunnable of this run, so in the UI thread's queue the
        // graphs are added before the new params are applied. On a LoadException the change stays
        // in params and is not applied.
        try {
            this.listener.holder.owner.getHostActivity().runOnUiThread(new ApplyLayoutParamsRunnable(this));
        } catch (LoadException ex) {
        }
    }
}
