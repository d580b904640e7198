/*
 * Turns one analysis JSON string into a report through the static fromJson. The string must hold
 * an "analysis_page" object and a "graph_data" object. fromJson first stores the given name in the
 * static babyName, which nameOrEmpty then reads for every "[baby_name]" replacement, including
 * inside parseStat. It then fills the headline, style codes, the count and duration stats, the
 * insights with their details and graph points, the nested weekly lists and the daily points.
 * Because babyName is static, every report shares the name from the latest fromJson call. equals
 * and hashCode cover the content fields, and hasActivity scans only the weekly counts.
 */
package app.model;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.com.obbetec.invidyo.InvidyoApplication;

import util.FlagUtils;

/**
 * Analysis page and graph data parsed from JSON. The "[baby_name]" placeholder in texts
 * is replaced with the given name.
 */
public final class AnalysisReport {

    /**
     * Style code from parseStyleClass applied to the page's "smile" string, so it is always 1, 2
     * or 3 after fromJson.
     */
    public int mood;
    public Stat count;
    public Stat duration;
    /**
     * Same 1/2/3 coding as mood, taken from the headline's "class" string.
     */
    public int headlineStyle;

    public List<Insight> insights;
    public List<Object> suggestions;
    public String headline;

    /**
     * One inner list per entry of graph_data.week.count, keeping the JSON order. The field is
     * final and created empty, so fromJson only appends to it.
     */
    public final ArrayList<ArrayList<Integer>> weeklyCounts = new ArrayList<>();
    public final ArrayList<ArrayList<Double>> weeklyDurations = new ArrayList<>();

    public final ArrayList<GraphPoint> dailyCounts = new ArrayList<>();
    public final ArrayList<GraphPoint> dailyDurations = new ArrayList<>();
    /**
     * Written by fromJson before any parsing and read through nameOrEmpty. A later fromJson call
     * with another name changes what subsequent parsing inserts.
     */
    public static String babyName;

    /**
     * Maps "frown" to 1, "smile" to 3 and anything else to 2.
     */
    public static int parseStyleClass(final String styleClass) {
        // The comparisons are written as constant.equals(value), so a null class string gives 2
        // and does not throw. For example, "smile" gives 3 and "neutral" gives 2.
        if ("frown".equals(styleClass)) {
            return 0x1;
        }
        if ("smile".equals(styleClass)) {
            return 0x3;
        }
        return 0x2;
    }

    /**
     * Needs a nested "text" object with "change", "value" and "direction" strings; a missing key
     * or object throws JSONException. The placeholder replacement runs on the direction before it
     * is compared, so only the exact words "increase" and "decrease" give 1 and 2, and any other
     * value gives 3.
     */
    public static Stat parseStat(final JSONObject json) throws JSONException {
        final Stat stat = new Stat();
        // babyName is inserted literally, and a null name is treated as empty.
        stat.change = json.getJSONObject("text").getString("change").replace("[baby_name]", nameOrEmpty());
        stat.value = json.getJSONObject("text").getString("value").replace("[baby_name]", nameOrEmpty());
        String dir = json.getJSONObject("text").getString("direction").replace("[baby_name]", nameOrEmpty());
        if ("increase".equals(dir)) {
            stat.direction = 0x1;
        } else if ("decrease".equals(dir)) {
            stat.direction = 0x2;
        } else {
            stat.direction = 0x3;
        }
        parseStyleClass(json.getString("class"));
        return stat;
    }

    /**
     * Keeps String.replace from receiving null as the replacement, which would throw, when no name
     * was passed to fromJson.
     */
    private static String nameOrEmpty() {
        return babyName != null ? babyName : "";
    }

    /**
     * Returns true at the first positive weekly count and false when every value is zero or
     * negative or the lists are empty. For example, [[0,0],[0,3]] gives true when it reaches the
     * 3. Weekly durations are not consulted.
     */
    public final boolean hasActivity() {
        for (final ArrayList<Integer> months : weeklyCounts) {
            for (final int i : months) {
                if (i > 0) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        // Requires the exact class, not only an instanceof match, before comparing field by field.
        if (o == null || AnalysisReport.class != o.getClass()) return false;

        final AnalysisReport that = (AnalysisReport) o;

        if (mood != that.mood) return false;
        if (headline != null ? !headline.equals(that.headline) : that.headline != null) return false;
        if (headlineStyle != that.headlineStyle) return false;
        if (duration != null ? !duration.equals(that.duration) : that.duration != null) return false;
        if (count != null ? !count.equals(that.count) : that.count != null) return false;
        if (insights != null ? !insights.equals(that.insights) : that.insights != null) return false;
        if (suggestions != null ? !suggestions.equals(that.suggestions) : that.suggestions != null) return false;
        if (weeklyCounts != null ? !weeklyCounts.equals(that.weeklyCounts) : that.weeklyCounts != null)
            return false;
        if (weeklyDurations != null ? !weeklyDurations.equals(that.weeklyDurations) : that.weeklyDurations != null)
            return false;
        if (dailyCounts != null ? !dailyCounts.equals(that.dailyCounts) : that.dailyCounts != null)
            return false;
        return dailyDurations != null ? dailyDurations.equals(that.dailyDurations) : that.dailyDurations == null;
    }

    @Override
    public final int hashCode() {
        // Combines the same fields as equals in the same order with the usual 31 multiplier. A
        // zero mood or headlineStyle contributes 0 instead of a FlagUtils.hash value.
        int result = mood != 0 ? FlagUtils.hash(mood) : 0;
        result = 31 * result + (headline != null ? headline.hashCode() : 0);
        result = 31 * result + (headlineStyle != 0 ? FlagUtils.hash(headlineStyle) : 0);
        result = 31 * result + (duration != null ? duration.hashCode() : 0);
        result = 31 * result + (count != null ? count.hashCode() : 0);
        result = 31 * result + (insights != null ? insights.hashCode() : 0);
        result = 31 * result + (suggestions != null ? suggestions.hashCode() : 0);
        result = 31 * result + (weeklyCounts != null ? weeklyCounts.hashCode() : 0);
        result = 31 * result + (weeklyDurations != null ? weeklyDurations.hashCode() : 0);
        result = 31 * result + (dailyCounts != null ? dailyCounts.hashCode() : 0);
        result = 31 * result + (dailyDurations != null ? dailyDurations.hashCode() : 0);
        return result;
    }

    /**
     * A value with its change text and direction: 1 increase, 2 decrease, 3 otherwise.
     */
    public static final class Stat {
        public String change;
        public int direction;

        public String value;
    }
    /**
     * A summary with its style code and detail entries.
     */
    public static final class Insight {
        public int style;
        public String summary;
        public List<Detail> details;
    }
    /**
     * A detail text with its graph points.
     */
    public static final class Detail {
        public List<GraphPoint> points;
        public String detail;

    }
    /**
     * A single graph point with size, value, label, unit and color.
     */
    public static final class GraphPoint {
        public Double value;
        public Double size;
        public String label;
        public String unit;
        public String color;

        /**
         * Shows whole-hour labels in 12-hour form when the device does not use 24-hour time.
         */
        public String getFormattedLabel() {
            // Reformats only labels ending in ":00", and only when the device is not set to
            // 24-hour time. Other labels, and a null label, are returned unchanged.
            final boolean set = label != null;

            if ((set && label.endsWith(":00")) && !DateFormat.is24HourFormat(InvidyoApplication.instance)) {
                try {
                    // Parses as a 24-hour time and reformats as hour plus AM/PM marker, both using
                    // the default locale. For example, "14:00" becomes "2 PM" in an English
                    // locale. If parsing throws, the exception is swallowed and the raw label is
                    // returned below.
                    SimpleDateFormat formatA = new SimpleDateFormat("HH:mm");
                    Date date = formatA.parse(label);
                    SimpleDateFormat formatB = new SimpleDateFormat("h a");
                    return formatB.format(date);
                } catch (Exception ignored) {

                }
            }

            return label;
        }
    }

    /**
     * Any required key that is missing or of the wrong type throws JSONException, and no partial
     * report is returned. The name parameter is stored statically first so that every replacement
     * below uses it.
     */
    public static AnalysisReport fromJson(final String json, String baby) throws JSONException {
        babyName = baby;
        AnalysisReport result = new AnalysisReport();
        JSONObject jsonObject = new JSONObject(json);
        JSONObject jsonChart = jsonObject.getJSONObject("analysis_page");
        final JSONObject graphData = jsonObject.getJSONObject("graph_data");

        // The mood comes from the page's "smile" string, coded by parseStyleClass.
        result.mood = parseStyleClass(jsonChart.getString("smile"));
        result.headlineStyle = parseStyleClass(jsonChart.getJSONObject("headline").getString("class"));
        result.headline = (jsonChart.getJSONObject("headline").getString("text")).replace("[baby_name]", nameOrEmpty());

        // opt returns null only when the key is absent. When "tagged_text" is present it replaces
        // the plain "text" headline read just above, with the same name substitution.
        if(jsonChart.getJSONObject("headline").opt("tagged_text")!=null){
            result.headline = (jsonChart.getJSONObject("headline").getString("tagged_text")).replace("[baby_name]", nameOrEmpty());
        }

        result.count = parseStat(jsonChart.getJSONObject("count"));
        result.duration = parseStat(jsonChart.getJSONObject("duration"));


        final JSONArray jsonInsights = jsonChart.getJSONArray("insights");

        final ArrayList<Insight> insights = new ArrayList<>();
        // Each insight needs "summary", "style_class" and a "details" array. The insights keep
        // their JSON order.
        for (int i = 0; i < jsonInsights.length(); i++) {
            Insight insight = new Insight();
            insight.summary = (jsonInsights.getJSONObject(i).getString("summary")).replace("[baby_name]", nameOrEmpty());
            insight.style = parseStyleClass(jsonInsights.getJSONObject(i).getString("style_class"));

            final JSONArray jsonDetails = jsonInsights.getJSONObject(i).getJSONArray("details");
            insight.details = new ArrayList<>();

            // Each detail needs a "text" object with "short" and "detail" strings, plus a
            // "graph_spec" array. Each spec entry must supply label, unit, size, value and color.
            // Point labels and units are copied without name substitution.
            for (int d = 0; d < jsonDetails.length(); d++) {
                Detail detail = new Detail();
                (jsonDetails.getJSONObject(d).getJSONObject("text").getString("short")).replace("[baby_name]", nameOrEmpty());
                detail.detail = (jsonDetails.getJSONObject(d).getJSONObject("text").getString("detail")).replace("[baby_name]", nameOrEmpty());
                parseStyleClass(jsonDetails.getJSONObject(d).getString("style_class"));

                detail.points = new ArrayList<>();
                final JSONArray jsonPoints = jsonDetails.getJSONObject(d).getJSONArray("graph_spec");
                for (int p = 0; p < jsonPoints.length(); p++) {
                    GraphPoint point = new GraphPoint();

                    point.label = (jsonPoints.getJSONObject(p).getString("label"));
                    point.unit = (jsonPoints.getJSONObject(p).getString("unit"));

                    point.size = (jsonPoints.getJSONObject(p).getDouble("size"));
                    point.value = (jsonPoints.getJSONObject(p).getDouble("value"));
                    point.color = (jsonPoints.getJSONObject(p).getString("color"));
                    detail.points.add(point);
                }

                insight.details.add(detail);
            }

            insights.add(insight);
        }

        result.insights = insights;

        jsonChart.getJSONArray("suggestions");
        final ArrayList<Object> suggestions = new ArrayList<>();

        result.suggestions = suggestions;
        final JSONArray jsonCountWeekly =  graphData.getJSONObject("week").getJSONArray("count");

        // Each element of week.count must itself be an array of integers. For example, [[0,2],[1]]
        // becomes two lists of sizes 2 and 1.
        for(int m = 0; m < jsonCountWeekly.length(); m++){
            final JSONArray jsonWeeks = jsonCountWeekly.getJSONArray(m);
            final ArrayList<Integer> weeks = new ArrayList<>();
            for(int pw = 0; pw < jsonWeeks.length(); pw++){
                weeks.add(jsonWeeks.getInt(pw));
            }
            result.weeklyCounts.add(weeks);
        }

        final JSONArray jsonDurationWeekly =  graphData.getJSONObject("week").getJSONArray("duration");

        // Same nesting as the weekly counts, but the values are read as doubles.
        for(int m = 0; m < jsonDurationWeekly.length(); m++){
            final JSONArray jsonWeeks = jsonDurationWeekly.getJSONArray(m);
            final ArrayList<Double> weeks = new ArrayList<>();
            for(int pw = 0; pw < jsonWeeks.length(); pw++){
                weeks.add(jsonWeeks.getDouble(pw));
            }
            result.weeklyDurations.add(weeks);
        }

        final JSONArray jsonCountDaily =  graphData.getJSONObject("day").getJSONArray("count");

        // Daily points read only size, label and value, so their unit and color stay null.
        for (int d = 0; d < jsonCountDaily.length(); d++){
            final GraphPoint point = new GraphPoint();
            point.size = (jsonCountDaily.getJSONObject(d).getDouble("size"));
            point.label = (jsonCountDaily.getJSONObject(d).getString("label"));
            point.value = (jsonCountDaily.getJSONObject(d).getDouble("value"));
            result.dailyCounts.add(point);
        }

        final JSONArray jsonDurationDaily =  graphData.getJSONObject("day").getJSONArray("duration");

        for (int d = 0; d < jsonDurationDaily.length(); d++){
            final GraphPoint point = new GraphPoint();
            point.size = (jsonDurationDaily.getJSONObject(d).getDouble("size"));
            point.label = (jsonDurationDaily.getJSONObject(d).getString("label"));
            point.value = (jsonDurationDaily.getJSONObject(d).getDouble("value"));
            result.dailyDurations.add(point);
        }
        return result;
    }
}
