/*
 * Runs when an insight's expand arrow finishes turning, and both fills that insight's detail list
 * and shows or hides it. On the first run the list is empty, so it logs an expand event and builds
 * one bar graph per detail. For each graph it picks a one-week or two-week layout by point count,
 * converts the detail's bracket markup into styled HTML, sizes and colors a bar for each point,
 * attaches a GraphTouchListener and posts the graph through AddGraphRunnable. Every run that gets
 * past graph building then flips the shared layout params between full height and zero and posts
 * ResetLayoutParamsRunnable to apply them. Later runs find children already present and only
 * toggle the height.
 */
package app.model;

import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.regex.Pattern;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

import app.api.LoadException;
import app.ui.CryInsightsFragment;
import androidx.core.content.ContextCompat;

public final class DetailListPopulator implements Runnable {
    /**
     * The insight row's detail list; graphs are added to it, and its height is what run toggles.
     */
    public final LinearLayout detailList;
    /**
     * The detail list's own layout params object, read by ExpandClickListener. run changes its
     * height in place, and ResetLayoutParamsRunnable sets it back on the list.
     */
    public final RelativeLayout.LayoutParams params;
    /**
     * Gives run the fragment, used for inflating views and reading resources, and the Insight
     * whose details become graphs; GraphTouchListener also reaches the card through it.
     */
    public final ExpandClickListener expandListener;

    public DetailListPopulator(final ExpandClickListener expandListener, LinearLayout detailList, RelativeLayout.LayoutParams params) {
        this.expandListener = expandListener;
        this.detailList = detailList;
        this.params = params;
    }

    @Override
    public final void run() {
        final int childCount = detailList.getChildCount();

        // Graphs are added only in this branch, so each row's graphs are built once and later runs
        // just toggle the height. An insight with no details leaves the list empty, so every
        // expand logs again and builds nothing.
        if (childCount == 0) { // Empty

            try {
                // A failed activity lookup here skips only the log; the inflate below asks for the
                // activity again.
                InvidyoApplication.logEvent("GlanceCryInsightExpand", expandListener.fragment.getHostActivity());
            } catch (LoadException ignored) {
            }

            for (AnalysisReport.Detail detail : expandListener.insight.details) {

                ConstraintLayout graph = null;
                try {
                    // Fewer than 8 points use the one-week layout and 8 or more use the two-week
                    // one: 7 points fit day_1 to day_7, while 10 points need the longer graph.
                    if(detail.points.size() < 8) {
                        graph = (ConstraintLayout) expandListener.fragment.getHostActivity().getLayoutInflater().inflate(R.layout.cry_insight_simple_week_graph, null);
                    } else {
                        graph = (ConstraintLayout) expandListener.fragment.getHostActivity().getLayoutInflater().inflate(R.layout.cry_insight_simple_two_week_graph, null);
                    }
                } catch (LoadException ignored) {
                    // No activity: every later step needs it, so nothing more is built or toggled.
                    return;
                }

                TextView graphDetailText = (TextView) graph.findViewById(R.id.graph_detail_text);
                String detailStr = detail.detail;
                // Spaces are escaped while the bracket tags still exist, because escapeTagSpaces
                // finds bodies by those tags and the replacements below remove them.
                detailStr = CryInsightCard.escapeTagSpaces(detailStr, "smile");
                detailStr = CryInsightCard.escapeTagSpaces(detailStr, "frown");
                detailStr = CryInsightCard.escapeTagSpaces(detailStr, "neutral");
                // Each mood tag becomes bold, larger text in the matching resource color; [em]
                // becomes bold, and [strong] or [strength] becomes strong. For example, "[frown]3
                // more[/frown] cries" turns into a colored, bold "3&nbsp;more" followed by plain "
                // cries".
                detailStr = detailStr.replaceAll(Pattern.quote("[frown]"), "<b><big><font color=\"" + Color.parseColor("#"+ Integer.toHexString(ContextCompat.getColor(InvidyoApplication.instance, R.color.cry_insight_negative))) + "\">")
                        .replaceAll(Pattern.quote("[/frown]"), "</font></big></b>")
                        .replaceAll(Pattern.quote("[smile]"), "<b><big><font color=\"" + Color.parseColor("#"+ Integer.toHexString(ContextCompat.getColor(InvidyoApplication.instance, R.color.cry_insight_positive))) + "\">")
                        .replaceAll(Pattern.quote("[/smile]"), "</font></big></b>")
                        .replaceAll(Pattern.quote("[neutral]"), "<b><big><font color=\"" + Color.parseColor("#"+ Integer.toHexString(ContextCompat.getColor(InvidyoApplication.instance, R.color.cry_insight_text_neutral))) + "\">")
                        .replaceAll(Pattern.quote("[/neutral]"), "</font></big></b>")
                        .replaceAll(Pattern.quote("[em]"), "<b>")
                        .replaceAll(Pattern.quote("[/em]"), "</b>")
                        .replaceAll(Pattern.quote("[strong]"), "<strong>")
                        .replaceAll(Pattern.quote("[/strong]"), "</strong>")
                        .replaceAll(Pattern.quote("[strength]"), "<strong>")
                        .replaceAll(Pattern.quote("[/strength]"), "</strong>");
                // Html.fromHtml turns the tags into spans, and the &nbsp; keeps the first two
                // words of each mood phrase on one line.
                graphDetailText.setText(new SpannableString(Html.fromHtml((detailStr))));
                // Both colors start as the neutral bar color. color carries over from one point to
                // the next, so a point with a null or unknown color reuses the previous point's
                // bar color.
                int color = expandListener.fragment.getResources().getColor(R.color.cry_insight_graph_neutral_bar);
                // Changes only on the last point, so if that point has no known color the limit
                // line stays neutral.
                int limitColor = expandListener.fragment.getResources().getColor(R.color.cry_insight_graph_neutral_bar);
                for (int i = 0; i < detail.points.size(); i++) {
                    TextView dayValueText = null;
                    TextView dayNameText = null;
                    RelativeLayout dayBarInner = null;
                    // Point i fills the views of day i+1. The default branch catches index 0 and
                    // also every index above 13, so a 15th point writes over day 1's views.
                    switch (i) {
                        default:
                            dayValueText = ((TextView) graph.findViewById(R.id.day_1_value_text));
                            dayNameText = ((TextView) graph.findViewById(R.id.day_1_name_text));
                            dayBarInner = ((RelativeLayout) graph.findViewById(R.id.day_1_bar_inner));
                            break;
                        case 1:
                            dayValueText = ((TextView) graph.findViewById(R.id.day_2_value_text));
                            dayNameText = ((TextView) graph.findViewById(R.id.day_2_name_text));
                            dayBarInner = ((RelativeLayout) graph.findViewById(R.id.day_2_bar_inner));
                            break;
                        case 2:
                            dayValueText = ((TextView) graph.findViewById(R.id.day_3_value_text));
                            dayNameText = ((TextView) graph.findViewById(R.id.day_3_name_text));
                            dayBarInner = ((RelativeLayout) graph.findViewById(R.id.day_3_bar_inner));
                            break;
                        case 3:
                            dayValueText = ((TextView) graph.findViewById(R.id.day_4_value_text));
                            dayNameText = ((TextView) graph.findViewById(R.id.day_4_name_text));
                            dayBarInner = ((RelativeLayout) graph.findViewById(R.id.day_4_bar_inner));
                            break;
                        case 4:
                            dayValueText = ((TextView) graph.findViewById(R.id.day_5_value_text));
                            dayNameText = ((TextView) graph.findViewById(R.id.day_5_name_text));
                            dayBarInner = ((RelativeLayout) graph.findViewById(R.id.day_5_bar_inner));
                            break;
                        case 5:
                            dayValueText = ((TextView) graph.findViewById(R.id.day_6_value_text));
                            dayNameText = ((TextView) graph.findViewById(R.id.day_6_name_text));
                            dayBarInner = ((RelativeLayout) graph.findViewById(R.id.day_6_bar_inner));
                            break;
                        case 6:
                            dayValueText = ((TextView) graph.findViewById(R.id.day_7_value_text));
                            dayNameText = ((TextView) graph.findViewById(R.id.day_7_name_text));
                            dayBarInner = ((RelativeLayout) graph.findViewById(R.id.day_7_bar_inner));
                            break;
                        case 7:
                            dayValueText = ((TextView) graph.findViewById(R.id.day_8_value_text));
                            dayNameText = ((TextView) graph.findViewById(R.id.day_8_name_text));
                            dayBarInner = ((RelativeLayout) graph.findViewById(R.id.day_8_bar_inner));
                            break;
                        case 8:
                            dayValueText = ((TextView) graph.findViewById(R.id.day_9_value_text));
                            dayNameText = ((TextView) graph.findViewById(R.id.day_9_name_text));
                            dayBarInner = ((RelativeLayout) graph.findViewById(R.id.day_9_bar_inner));
                            break;
                        case 9:
                            dayValueText = ((TextView) graph.findViewById(R.id.day_10_value_text));
                            dayNameText = ((TextView) graph.findViewById(R.id.day_10_name_text));
                            dayBarInner = ((RelativeLayout) graph.findViewById(R.id.day_10_bar_inner));
                            break;
                        case 10:
                            dayValueText = ((TextView) graph.findViewById(R.id.day_11_value_text));
                            dayNameText = ((TextView) graph.findViewById(R.id.day_11_name_text));
                            dayBarInner = ((RelativeLayout) graph.findViewById(R.id.day_11_bar_inner));
                            break;
                        case 11:
                            dayValueText = ((TextView) graph.findViewById(R.id.day_12_value_text));
                            dayNameText = ((TextView) graph.findViewById(R.id.day_12_name_text));
                            dayBarInner = ((RelativeLayout) graph.findViewById(R.id.day_12_bar_inner));
                            break;
                        case 12:
                            dayValueText = ((TextView) graph.findViewById(R.id.day_13_value_text));
                            dayNameText = ((TextView) graph.findViewById(R.id.day_13_name_text));
                            dayBarInner = ((RelativeLayout) graph.findViewById(R.id.day_13_bar_inner));
                            break;
                        case 13:
                            dayValueText = ((TextView) graph.findViewById(R.id.day_14_value_text));
                            dayNameText = ((TextView) graph.findViewById(R.id.day_14_name_text));
                            dayBarInner = ((RelativeLayout) graph.findViewById(R.id.day_14_bar_inner));
                            break;
                    }

                    // Only the last point sets the limit line color, using the half-strength
                    // variant of its color; an unknown name leaves the color as it was.
                    if(i == detail.points.size() - 1 && detail.points.get(i).color != null) {
                        switch (detail.points.get(i).color) {
                            case "smile":
                                limitColor = expandListener.fragment.getResources().getColor(R.color.cry_insight_positive_50);
                                break;
                            case "dim_smile":
                                limitColor = expandListener.fragment.getResources().getColor(R.color.cry_insight_dim_positive_50);
                                break;
                            case "frown":
                                limitColor = expandListener.fragment.getResources().getColor(R.color.cry_insight_negative_50);
                                break;
                            case "dim_frown":
                                limitColor = expandListener.fragment.getResources().getColor(R.color.cry_insight_dim_negative_50);
                                break;
                        }
                    }

                    // A value of zero or less leaves the layout's label text as it is; for a
                    // positive value, unit must be non-null.
                    if(detail.points.get(i).value > 0) {
                        if(detail.points.get(i).unit.equals("secs")) {
                            // Seconds go to the duration formatter in milliseconds, so 90 becomes
                            // 90000.
                            dayValueText.setText(String.valueOf(CryInsightsFragment.formatDuration((long)(detail.points.get(i).value * 1000))));
                        } else {
                            // Other units show the part of the number's text before the dot, so
                            // 12.7 shows "12" and 3.0 shows "3".
                            dayValueText.setText(String.valueOf(detail.points.get(i).value.toString().split("\\.")[0]));
                        }
                    }

                    // Only the last day's value is visible at first; GraphTouchListener reveals
                    // the others while they are touched.
                    if(i != detail.points.size() - 1) {
                        dayValueText.setVisibility(View.INVISIBLE);
                    }

                    // The day label shows only the first character of the formatted label, so that
                    // label must be non-empty.
                    dayNameText.setText(String.valueOf(detail.points.get(i).getFormattedLabel().charAt(0)));
                    ViewGroup.LayoutParams dayBarParams = dayBarInner.getLayoutParams();
                    // Bar height is size times the maximum bar height in pixels,
                    // truncated: 0.5 with 200 px gives 100. The params are changed in place and
                    // used when the graph is first laid out.
                    dayBarParams.height = (int)(detail.points.get(i).size * expandListener.fragment.getResources().getDimensionPixelSize(R.dimen.insight_weekly_graph_bar_max_height));

                    // smile and frown use one color for both bar and value. The dim variants pair
                    // a dim bar with the full-strength value color. Any other name keeps the bar
                    // color and gives the value text_color_2, and a null color changes neither.
                    if(detail.points.get(i).color != null) {
                        switch (detail.points.get(i).color) {
                            case "smile":
                                color = expandListener.fragment.getResources().getColor(R.color.cry_insight_positive);
                                dayValueText.setTextColor(color);
                                break;
                            case "dim_smile":
                                color = expandListener.fragment.getResources().getColor(R.color.cry_insight_dim_positive);
                                dayValueText.setTextColor(expandListener.fragment.getResources().getColor(R.color.cry_insight_positive));
                                break;
                            case "frown":
                                color = expandListener.fragment.getResources().getColor(R.color.cry_insight_negative);
                                dayValueText.setTextColor(color);
                                break;
                            case "dim_frown":
                                color = expandListener.fragment.getResources().getColor(R.color.cry_insight_dim_negative);
                                dayValueText.setTextColor(expandListener.fragment.getResources().getColor(R.color.cry_insight_negative));
                                break;
                            default:
                                dayValueText.setTextColor(expandListener.fragment.getResources().getColor(R.color.text_color_2));
                        }
                    }

                    // Tints the bar's background with the color chosen for this point or carried
                    // over from an earlier one.
                    dayBarInner.getBackground().setTint(color);

                    // Set on every pass, but only the last point can change limitColor, so the
                    // color applied last is the one that stays.
                    graph.findViewById(R.id.limit_line).setBackgroundColor(limitColor);
                }

                final ConstraintLayout finalGraph = graph;
                // The listener goes on graph_container, which GraphTouchListener casts to
                // ConstraintLayout, and it reads this detail's point count.
                graph.findViewById(R.id.graph_container).setOnTouchListener(new GraphTouchListener(this, detail));
                try {
                    // If the host activity can't be reached, this graph is dropped and the loop
                    // goes on with the next detail.
                    expandListener.fragment.getHostActivity().runOnUiThread(new AddGraphRunnable(this, finalGraph));
                } catch (LoadException ignored) {
                }
            }
        }

        // Full height collapses to 0 and any other height expands to MATCH_PARENT, so consecutive
        // runs alternate.
        if (params.height == RelativeLayout.LayoutParams.MATCH_PARENT) {
            params.height = 0;
        } else {
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }

        // The params were changed in place; setting them again through the runnable makes the list
        // lay out at the new height.
        expandListener.fragment.getActivity().runOnUiThread(new ResetLayoutParamsRunnable(this));
    }
}
