// Stand-in for the app's own server (which can't be had): its cry and cough analysis endpoints.
package server;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * cryAnalysis and cryInsight, from the cameras' records of kind "event" (type cry,
 * cough, motion …; time in ms, duration in seconds). Events of one type less than groupingInterval
 * apart (from the end of one to the start of the next) make one episode. cryAnalysis answers one
 * SortedItems of buckets, one per nodeInterval (seconds) in dayInterval days up to dayOffset days
 * back: count = events, total = episodes starting in it, average = the seconds those episodes
 * lasted (the app adds these up per hour and per day), maximum = the longest one. cryInsight
 * answers the JSON of the app's AnalysisReport for the 24 hours up to ts, against the 24 hours
 * before and the week.
 */
final class CryArea implements StandInServer.Area {

    private static final long HOUR = 3600_000L;
    private static final long DAY = 24 * HOUR;
    /** Episodes as the insights count them: events closer than this are one cry. */
    private static final long INSIGHT_GROUPING = 120_000L;

    @Override
    public String answer(String name, Map<String, String> form, Store.Account account, Store store) {
        switch (name) {
            case "cryAnalysis":
                return analysis(form, account, store);
            case "cryInsight":
                return insight(form, account, store);
            default:
                return null;
        }
    }

    /** An episode: its start (ms), length (s) and how many events it joined. */
    static final class Episode {
        final long start;
        long end;
        int events;

        Episode(long start, long end) {
            this.start = start;
            this.end = end;
            this.events = 1;
        }

        double seconds() {
            return (end - start) / 1000.0;
        }
    }

    /** The camera's events of that type, joined into episodes where less than grouping ms apart. */
    static List<Episode> episodes(Store store, String serial, String type, long grouping) {
        List<long[]> events = new ArrayList<>();
        for (Store.Record record : store.records(serial, "event")) {
            if (type.equals(record.fields.get("type"))) {
                long time = Long.parseLong(record.fields.get("time").trim());
                double seconds = Double.parseDouble(record.fields.getOrDefault("duration", "0").trim());
                events.add(new long[]{time, time + (long) (seconds * 1000)});
            }
        }
        events.sort((a, b) -> Long.compare(a[0], b[0]));
        List<Episode> episodes = new ArrayList<>();
        for (long[] event : events) {
            Episode last = episodes.isEmpty() ? null : episodes.get(episodes.size() - 1);
            if (last != null && event[0] - last.end < grouping) {
                last.end = Math.max(last.end, event[1]);
                last.events++;
            } else {
                episodes.add(new Episode(event[0], event[1]));
            }
        }
        return episodes;
    }

    /** The event type a camera sends for the app's EventType name (CRY → cry, COUGHING → cough). */
    static String type(String eventType) {
        return eventType.equals("COUGHING") ? "cough" : eventType.toLowerCase(Locale.ROOT);
    }

    private String analysis(Map<String, String> form, Store.Account account, Store store) {
        String serial = form.getOrDefault("serial", "");
        if (store.cameraHolder(serial) != account) {
            return StandInServer.status("-3", "no such camera");
        }
        long node = 1000L * Long.parseLong(form.getOrDefault("nodeInterval", "3600"));
        long grouping = Long.parseLong(form.getOrDefault("groupingInterval", "0"));
        long days = Long.parseLong(form.getOrDefault("dayInterval", "8"));
        long offset = Long.parseLong(form.getOrDefault("dayOffset", "0"));
        long to = (System.currentTimeMillis() / node + 1) * node - offset * DAY;
        long from = to - days * DAY;
        Map<Long, double[]> buckets = new java.util.TreeMap<>();
        for (Episode episode : episodes(store, serial, type(form.getOrDefault("eventtype", "CRY")), grouping)) {
            if (episode.start >= from && episode.start < to) {
                double[] bucket = buckets.computeIfAbsent(episode.start / node * node, key -> new double[4]);
                bucket[0] += episode.events;
                bucket[1]++;
                bucket[2] += episode.seconds();
                bucket[3] = Math.max(bucket[3], episode.seconds());
            }
        }
        StringBuilder out = new StringBuilder("<analysis><elements>");
        buckets.forEach((key, bucket) -> out.append("<bucket><key>").append(key).append("</key><count>")
                .append((int) bucket[0]).append("</count><total>").append((int) bucket[1]).append("</total><average>")
                .append(bucket[2]).append("</average><maximum>").append(bucket[3]).append("</maximum></bucket>"));
        return StandInServer.envelope(out.append("</elements></analysis>").toString());
    }

    /** The change from before to now: increase, decrease or same. */
    static String direction(double before, double now) {
        return now > before ? "increase" : now < before ? "decrease" : "same";
    }

    /** The style class of a change: more crying frowns, less smiles. */
    static String mood(String direction) {
        return direction.equals("increase") ? "frown" : direction.equals("decrease") ? "smile" : "neutral";
    }

    private String insight(Map<String, String> form, Store.Account account, Store store) {
        String serial = null;
        for (Map<String, String> camera : account.cameras) {
            if (camera.get("id").equals(form.get("stream_id"))) {
                serial = camera.get("category");
            }
        }
        if (serial == null) {
            return StandInServer.status("-3", "no such camera");
        }
        return report(store, serial, Long.parseLong(form.get("ts")), ZoneId.of(form.getOrDefault("tz", "UTC")));
    }

    /** The JSON report of the camera's cries and coughs up to ts, as cryInsight answers it (and a cry insight glance card holds it). */
    static String report(Store store, String serial, long ts, ZoneId zone) {
        // The 24 hours up to the end of ts's hour, and before them the days of the week and two weeks.
        ZonedDateTime end = Instant.ofEpochMilli(ts).atZone(zone)
                .truncatedTo(ChronoUnit.HOURS).plusHours(1);
        long to = end.toInstant().toEpochMilli();
        List<Episode> cries = episodes(store, serial, "cry", INSIGHT_GROUPING);
        List<Episode> coughs = episodes(store, serial, "cough", INSIGHT_GROUPING);
        double[][] count = new double[14 * 24][2];
        double[][] cough = new double[14 * 24][2];
        fill(count, cries, to);
        fill(cough, coughs, to);

        // Hour slots: the last is ts's hour; a day is 24 slots, the last day the last 24.
        double dayCount = day(count, 13, 0);
        double dayBefore = day(count, 12, 0);
        double daySeconds = day(count, 13, 1);
        double beforeSeconds = day(count, 12, 1);
        String countDirection = direction(dayBefore, dayCount);
        String durationDirection = direction(beforeSeconds, daySeconds);
        double weekSeconds = 0;
        for (double seconds : days(count, 7, 1)) {
            weekSeconds += seconds;
        }

        StringBuilder json = new StringBuilder("{\"analysis_page\":{");
        json.append("\"smile\":").append(quote(mood(countDirection)));
        json.append(",\"headline\":{\"class\":").append(quote(mood(countDirection)))
                .append(",\"text\":").append(quote("[baby_name] cried " + times(dayCount) + " in these 24 hours"))
                .append(",\"tagged_text\":").append(quote("[baby_name] cried [em]" + times(dayCount) + "[/em] in these 24 hours"))
                .append('}');
        json.append(",\"count\":").append(stat(times(dayCount), change(dayCount - dayBefore, false), countDirection));
        json.append(",\"duration\":").append(stat(duration(daySeconds), change(daySeconds - beforeSeconds, true), durationDirection));
        json.append(",\"insights\":[");
        json.append(insightRow("[baby_name] cried on " + activeDays(count, 7) + " of the last 7 days",
                "Crying episodes a day over the week", days(count, 7, 0), "times", end));
        json.append(',').append(insightRow("[baby_name] cried " + duration(weekSeconds) + " over the week",
                "Time spent crying a day over the week", days(count, 7, 1), "secs", end));
        json.append(',').append(insightRow("[baby_name] coughed on " + activeDays(cough, 14) + " of the last 14 days",
                "Coughing episodes a day over two weeks", days(cough, 14, 0), "times", end));
        json.append("],\"suggestions\":[]},\"graph_data\":{\"week\":{\"count\":").append(week(count, 0, true))
                .append(",\"duration\":").append(week(count, 1, false))
                .append("},\"day\":{\"count\":").append(hours(count, 0, end))
                .append(",\"duration\":").append(hours(count, 1, end)).append("}}}");
        return json.toString();
    }

    /** Adds each episode to its hour slot of the two weeks up to to: [episodes, seconds]. */
    private static void fill(double[][] slots, List<Episode> episodes, long to) {
        for (Episode episode : episodes) {
            long back = (to - 1 - episode.start) / HOUR;
            if (episode.start < to && back < slots.length) {
                slots[slots.length - 1 - (int) back][0]++;
                slots[slots.length - 1 - (int) back][1] += episode.seconds();
            }
        }
    }

    /** The sum of field over one day's 24 slots (day 13 is the last, 0 thirteen days before it). */
    private static double day(double[][] slots, int day, int field) {
        double total = 0;
        for (int i = day * 24; i < (day + 1) * 24; i++) {
            total += slots[i][field];
        }
        return total;
    }

    private static double[] days(double[][] slots, int count, int field) {
        double[] days = new double[count];
        for (int d = 0; d < count; d++) {
            days[d] = day(slots, 14 - count + d, field);
        }
        return days;
    }

    private static int activeDays(double[][] slots, int count) {
        int active = 0;
        for (double day : days(slots, count, 0)) {
            active += day > 0 ? 1 : 0;
        }
        return active;
    }

    /**
     * One insight row: its summary and a detail with a bar a day. A day above the period's mean
     * frowns, one at or below it smiles; days before the last are dim.
     */
    private static String insightRow(String summary, String detail, double[] days, String unit, ZonedDateTime end) {
        double max = 0;
        double mean = 0;
        for (double day : days) {
            max = Math.max(max, day);
            mean += day / days.length;
        }
        double last = days[days.length - 1];
        String style = max == 0 ? "neutral" : mood(direction(mean, last));
        StringBuilder points = new StringBuilder("[");
        for (int d = 0; d < days.length; d++) {
            String color = days[d] > mean ? "frown" : "smile";
            DayOfWeek weekday = end.minusHours(1).minusDays(days.length - 1 - d).getDayOfWeek();
            points.append(d == 0 ? "" : ",").append("{\"label\":").append(quote(weekday.getDisplayName(TextStyle.SHORT, Locale.ENGLISH)))
                    .append(",\"unit\":").append(quote(unit)).append(",\"size\":").append(max == 0 ? 0 : days[d] / max)
                    .append(",\"value\":").append(days[d]).append(",\"color\":")
                    .append(quote(d == days.length - 1 ? color : "dim_" + color)).append('}');
        }
        String text = "[" + style + "]" + (unit.equals("secs") ? duration(last) : times(last)) + "[/" + style + "] on the last day. " + detail;
        return "{\"summary\":" + quote(summary) + ",\"style_class\":" + quote(style) + ",\"details\":[{\"text\":{\"short\":"
                + quote(detail) + ",\"detail\":" + quote(text) + "},\"style_class\":" + quote(style) + ",\"graph_spec\":"
                + points.append(']') + "}]}";
    }

    /** The last 7 days, each 24 hour values (counts as whole numbers). */
    private static String week(double[][] slots, int field, boolean whole) {
        StringBuilder out = new StringBuilder("[");
        for (int d = 7; d < 14; d++) {
            out.append(d == 7 ? "[" : ",[");
            for (int h = 0; h < 24; h++) {
                double value = slots[d * 24 + h][field];
                out.append(h == 0 ? "" : ",").append(whole ? String.valueOf((long) value) : String.valueOf(value));
            }
            out.append(']');
        }
        return out.append(']').toString();
    }

    /** The last 24 hours, each labelled by its start (HH:00) with its size against the largest. */
    private static String hours(double[][] slots, int field, ZonedDateTime end) {
        double max = 0;
        for (int h = 13 * 24; h < slots.length; h++) {
            max = Math.max(max, slots[h][field]);
        }
        StringBuilder out = new StringBuilder("[");
        for (int h = 0; h < 24; h++) {
            double value = slots[13 * 24 + h][field];
            out.append(h == 0 ? "" : ",").append("{\"size\":").append(max == 0 ? 0 : value / max)
                    .append(",\"label\":").append(quote(String.format("%02d:00", end.minusHours(24 - h).getHour())))
                    .append(",\"value\":").append(value).append('}');
        }
        return out.append(']').toString();
    }

    private static String stat(String value, String change, String direction) {
        return "{\"text\":{\"change\":" + quote(change) + ",\"value\":" + quote(value) + ",\"direction\":"
                + quote(direction) + "},\"class\":" + quote(mood(direction)) + "}";
    }

    private static String change(double difference, boolean seconds) {
        if (difference == 0) {
            return "same as the day before";
        }
        String amount = seconds ? duration(Math.abs(difference)) : times(Math.abs(difference));
        return amount + (difference > 0 ? " more" : " less") + " than the day before";
    }

    private static String times(double count) {
        return (long) count + ((long) count == 1 ? " time" : " times");
    }

    private static String duration(double seconds) {
        long whole = Math.round(seconds);
        return whole >= 60 ? whole / 60 + " min " + whole % 60 + " s" : whole + " s";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
