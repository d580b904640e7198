// Stand-in for the app's own server (which can't be had): the events and recordings part, answered
// from what the cameras (stubs/camera) sent as records of kind "event" and "video".
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * eventlist (the live view's event strip), recentActivity (its glance cards), videolist (the
 * summary recordings), video (download, delete) and startstreaming for an event ("e") or a video
 * ("v"). An event record has the fields type (cry, cough, face, smile, sleep, motion, sound,
 * temperature, humidity, air), time (ms), duration (s), image and clip (media URLs); a video record
 * time, duration, image, clip and summary (true for a daily summary clip). Ids are the record ids.
 */
final class EventsArea implements StandInServer.Area {

    /** A record type to the app's event types (InvidyoApi.EventType, comma-joined) and glance card type (CryInsightCard.EventType). */
    private static final Map<String, String[]> TYPES = new LinkedHashMap<>();

    static {
        TYPES.put("cry", new String[]{"CRY", "CRY"});
        TYPES.put("cough", new String[]{"COUGHING", "COUGHING"});
        TYPES.put("face", new String[]{"FACE", "FACE"});
        // A smile is a face snap that smiles: tagged FACE too, so the face filter takes it.
        TYPES.put("smile", new String[]{"FACE,SMILE", "SMILE"});
        TYPES.put("sleep", new String[]{"MOTION", "SLEEP"});
        TYPES.put("motion", new String[]{"MOTION", "MOTION_AUDIO"});
        TYPES.put("sound", new String[]{"AUDIO_PEAK", "MOTION_AUDIO"});
        TYPES.put("temperature", new String[]{"TEMPERATURE", "TEMPERATURE_OUTSIDE_LIMITS"});
        TYPES.put("humidity", new String[]{"HUMIDITY", "HUMIDITY_OUTSIDE_LIMITS"});
        TYPES.put("air", new String[]{"AIR_QUALITY", null});
    }

    @Override
    public String answer(String name, Map<String, String> form, Store.Account account, Store store) {
        switch (name) {
            case "eventlist":
                return eventList(form, account, store);
            case "recentActivity":
                return recentActivity(form, account, store);
            case "videolist":
                return videoList(form, account, store);
            case "video":
                return video(form, account, store);
            case "startstreaming": {
                String type = form.getOrDefault("type", "");
                Store.Record record = type.equals("e") || type.equals("v") ? record(form.get("id"), account, store) : null;
                return record == null ? null : StandInServer.envelope("<stream><sourceUrl>"
                        + StandInServer.xml(record.fields.getOrDefault("clip", "")) + "</sourceUrl><imageUrl>" + type
                        + "</imageUrl><id>" + record.id + "</id></stream>");
            }
            default:
                return null;
        }
    }

    /**
     * The streamlist flags of what the camera sent, by which the app's links (target=…) pick a camera:
     * dark (sleep), tracked (smile events), live (face events), verbose (summary clips), seekable (memories).
     */
    static String streamFlags(Map<String, String> camera, Store store) {
        String serial = camera.get("category");
        return "<dark>" + (sent(serial, "sleep", store) || !store.records(serial, "sleep").isEmpty()) + "</dark><tracked>"
                + sent(serial, "smile", store) + "</tracked><live>" + sent(serial, "face", store) + "</live><verbose>"
                + store.records(serial, "video").stream().anyMatch(record -> "true".equals(record.fields.get("summary")))
                + "</verbose><seekable>" + !store.records(serial, "memory").isEmpty() + "</seekable>";
    }

    /** Whether the camera sent an event of that type. */
    private static boolean sent(String serial, String type, Store store) {
        return store.records(serial, "event").stream().anyMatch(record -> type.equals(record.fields.get("type")));
    }

    /** Up to size events before to_ts (or from from_ts on with order_by=asc), newest first, of the asked types. */
    private static String eventList(Map<String, String> form, Store.Account account, Store store) {
        boolean ascending = "asc".equals(form.get("order_by"));
        long bound = Long.parseLong(form.getOrDefault(ascending ? "from_ts" : "to_ts", String.valueOf(System.currentTimeMillis())));
        List<String> types = Arrays.asList(form.getOrDefault("eventtype", "").split(","));
        List<Store.Record> list = new ArrayList<>();
        for (Store.Record record : records(account, form.get("serial"), "event", store)) {
            String[] type = TYPES.get(record.fields.get("type"));
            long time = time(record);
            if (type != null && (form.get("eventtype") == null || Arrays.stream(type[0].split(",")).anyMatch(types::contains))
                    && (ascending ? time >= bound : time < bound)) {
                list.add(record);
            }
        }
        if (ascending) {
            list.sort(Comparator.comparingLong(EventsArea::time));
        }
        StringBuilder out = new StringBuilder();
        for (Store.Record record : list.subList(0, Math.min(list.size(), size(form)))) {
            out.append("<event>").append(event(record)).append("</event>");
        }
        return StandInServer.envelope(out.toString());
    }

    /**
     * One card per type of the asked ones, from its newest event of the last recent_hrs before ts; newest card first.
     * A subscribed camera that has cries leads with a CRY_INSIGHT card: its cry insight report up to ts (json).
     */
    private static String recentActivity(Map<String, String> form, Store.Account account, Store store) {
        long ts = Long.parseLong(form.getOrDefault("ts", String.valueOf(System.currentTimeMillis())));
        long from = ts - Long.parseLong(form.getOrDefault("recent_hrs", "24")) * 3600_000L;
        List<String> types = Arrays.asList(form.getOrDefault("eventtype", "").split(","));
        Map<String, Store.Record> cards = new LinkedHashMap<>();
        String insight = null;
        for (Store.Record record : records(account, form.get("serial"), "event", store)) {
            String[] type = TYPES.get(record.fields.get("type"));
            if (type != null && type[1] != null && types.contains(type[1]) && time(record) >= from && time(record) <= ts) {
                cards.putIfAbsent(type[1], record);
            }
            if (insight == null && "cry".equals(record.fields.get("type")) && types.contains("CRY_INSIGHT") && store.subscribed(account, record.serial)) {
                insight = record.serial;
            }
        }
        StringBuilder out = new StringBuilder();
        if (insight != null) {
            out.append("<card><type>CRY_INSIGHT</type><timestamp>").append(ts).append("</timestamp><json>").append(StandInServer.xml(
                    CryArea.report(store, insight, ts, java.time.ZoneId.of(form.getOrDefault("tz", "UTC"))))).append("</json></card>");
        }
        cards.forEach((type, record) -> out.append("<card><type>").append(type).append("</type><timestamp>").append(time(record))
                .append("</timestamp><insight>").append(event(record)).append("</insight>").append(views(record, account, store)).append("</card>"));
        return StandInServer.envelope(out.toString());
    }

    /** A temperature or humidity card's readings of its type from the 24 hours up to its time; temperatures in the account's unit. */
    private static String views(Store.Record card, Store.Account account, Store store) {
        String type = card.fields.get("type");
        if (!type.equals("temperature") && !type.equals("humidity")) {
            return "";
        }
        long end = time(card);
        StringBuilder out = new StringBuilder("<views>");
        for (Store.Record reading : store.records(card.serial, "reading")) {
            long time = time(reading);
            if (type.equals(reading.fields.get("type")) && time <= end && time >= end - 86_400_000L) {
                double value = Double.parseDouble(reading.fields.get("value"));
                out.append("<view><timestamp>").append(time).append("</timestamp><value>")
                        .append(type.equals("temperature") ? SensorsArea.inUnit(value, account) : value).append("</value></view>");
            }
        }
        return out.append("</views>").toString();
    }

    /** Up to size recordings before to_ts, newest first; summaryClip=true keeps the summary clips only. */
    private static String videoList(Map<String, String> form, Store.Account account, Store store) {
        long bound = Long.parseLong(form.getOrDefault("to_ts", String.valueOf(Long.MAX_VALUE)));
        boolean summary = "true".equals(form.get("summaryClip"));
        StringBuilder out = new StringBuilder();
        int count = 0;
        for (Store.Record record : records(account, form.get("serial"), "video", store)) {
            if (count < size(form) && time(record) < bound && (!summary || "true".equals(record.fields.get("summary")))) {
                count++;
                out.append("<video>").append(media(record)).append("<cameraId>").append(cameraId(account, record.serial))
                        .append("</cameraId></video>");
            }
        }
        return StandInServer.envelope(out.toString());
    }

    /** action=download (type e or v, id): the clip's URL, or a memory's file (v); action=delete: removes the record. */
    private static String video(Map<String, String> form, Store.Account account, Store store) {
        Store.Record record = record(form.get("id"), account, store);
        boolean memory = record != null && record.kind.equals("memory") && "v".equals(form.get("type")) && "download".equals(form.get("action"));
        if (record == null || !memory && !record.kind.equals("e".equals(form.get("type")) ? "event" : "video")) {
            return StandInServer.status("-3", "no such " + ("e".equals(form.get("type")) ? "event" : "video"));
        }
        if ("download".equals(form.get("action"))) {
            return StandInServer.status(record.fields.getOrDefault(memory ? "file" : "clip", ""));
        }
        if ("delete".equals(form.get("action"))) {
            store.removeRecord(record);
            return StandInServer.status("success");
        }
        return null;
    }

    /** An event as the app's Playlist reads it: its type letter "e" is what startstreaming is asked with. */
    private static String event(Store.Record record) {
        String[] type = TYPES.get(record.fields.get("type"));
        return media(record) + "<imageUrl>e</imageUrl><eventId>" + record.id + "</eventId><title>"
                + StandInServer.xml(record.fields.getOrDefault("type", "")) + "</title><tags><tag>"
                + type[0].replace(",", "</tag><tag>") + "</tag></tags>";
    }

    /**
     * The fields events and videos share: id, time (as timestamp and as duration, which the app reads as
     * the time), the clip's end (endTime, ms), the snapshot (relative to media.example/vms/) and the clip.
     */
    private static String media(Store.Record record) {
        String image = record.fields.getOrDefault("image", "");
        return "<id>" + record.id + "</id><timestamp>" + time(record) + "</timestamp><duration>" + time(record)
                + "</duration><endTime>" + (time(record) + duration(record) * 1000) + "</endTime><baseUrl>" + StandInServer.xml(image.startsWith(StandInServer.MEDIA) ? "media/"
                + image.substring(StandInServer.MEDIA.length()) : image) + "</baseUrl><sourceUrl>"
                + StandInServer.xml(record.fields.getOrDefault("clip", "")) + "</sourceUrl>";
    }

    /**
     * The records of that kind from the account's cameras (or the one serial of them), newest first; events only
     * within the camera's historyHours (as streamlist reports them).
     */
    private static List<Store.Record> records(Store.Account account, String serial, String kind, Store store) {
        List<Store.Record> list = new ArrayList<>();
        for (Map<String, String> camera : new ArrayList<>(account.cameras)) {
            if (serial == null || serial.equals(camera.get("category"))) {
                long kept = System.currentTimeMillis() - StoreArea.historyHours(account, camera.get("category")) * 3600_000L;
                store.records(camera.get("category"), kind).stream().filter(record -> !kind.equals("event") || time(record) >= kept).forEach(list::add);
            }
        }
        list.sort(Comparator.comparingLong(EventsArea::time).reversed());
        return list;
    }

    /** The record of that id, if it came from one of the account's cameras. */
    private static Store.Record record(String id, Store.Account account, Store store) {
        Store.Record record = id == null || !id.matches("\\d+") ? null : store.record(Long.parseLong(id));
        return record != null && store.cameraHolder(record.serial) == account ? record : null;
    }

    private static String cameraId(Store.Account account, String serial) {
        for (Map<String, String> camera : account.cameras) {
            if (serial.equals(camera.get("category"))) {
                return camera.get("id");
            }
        }
        return "";
    }

    private static long time(Store.Record record) {
        return Long.parseLong(record.fields.getOrDefault("time", String.valueOf(record.receivedTs)));
    }

    private static long duration(Store.Record record) {
        return Long.parseLong(record.fields.getOrDefault("duration", "0"));
    }

    private static int size(Map<String, String> form) {
        return Integer.parseInt(form.getOrDefault("size", "20"));
    }
}
