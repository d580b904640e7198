// Stand-in for the app's own server (which can't be had): a camera's room readings, its alert ranges,
// notification types, summary clip times, detection and picture settings and lullaby state.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Readings are the cameras' records of kind {@code reading} (type temperature, humidity or air; time;
 * value, temperatures in Celsius). A camera reports its detection and picture settings as a record of
 * kind {@code settings} whose fields are streamlist's field names (buffering = cry detection, scaled =
 * cough detection, cached = face, motionEnabled, motionLevel, …); camerarequest changes them from then
 * on, and streamlist sends them with the current readings. A record of kind {@code lullaby} (state
 * playing or stopped) is what the camera plays.
 */
final class SensorsArea implements StandInServer.Area {

    /** The notification types the app knows; the server keeps the ones a rule turned off. */
    static final String[] NOTIFICATION_TYPES = {"MOTION", "AUDIO_PEAK", "FACE", "SMILE", "CRY", "COUGHING",
            "SLEEP_LOG_UPDATE", "CAMERA_CONNECTED", "CAMERA_DISCONNECTED", "SUMMARY_READY", "TEMPERATURE", "HUMIDITY",
            "AIR_QUALITY"};
    /** The detection rule levels by the keys the app sends (app.detection.DetectionTypes). */
    private static final String[] LEVEL_KEYS = {null, "AIR_QUALITY", "TEMPERATURE", "HUMIDITY"};
    private static final String[] READING_TYPES = {null, "air", "temperature", "humidity"};

    /** What one camera's settings hold, by serial. */
    private static final class Camera {
        final Map<String, String> fields = new LinkedHashMap<>();
        /** Level to {min, max} (Celsius for temperature); a missing bound is the app's default. */
        final Map<Integer, Float[]> rules = new TreeMap<>();
        final List<String> disabledTypes = new ArrayList<>();
        long pushRuleId;
        long emailRuleId;
        boolean email = true;
        /** Summary clip slots: id to {startSlot, endSlot} (half hours since midnight). */
        final Map<Long, int[]> summarySlots = new LinkedHashMap<>();
        boolean settingsRead;
    }

    private static final Map<String, Camera> CAMERAS = new ConcurrentHashMap<>();
    private static long nextId = 1;

    /** Forgets every camera's settings (Store.clear). */
    static void clear() {
        CAMERAS.clear();
    }

    private static Camera camera(String serial, Store store) {
        Camera camera = CAMERAS.get(serial);
        if (camera == null) {
            camera = new Camera();
            camera.pushRuleId = nextId++;
            camera.emailRuleId = nextId++;
            // A new camera makes one summary clip a day, of the time from 08:00 to 20:00.
            camera.summarySlots.put(nextId++, new int[]{16, 40});
            CAMERAS.put(serial, camera);
        }
        if (!camera.settingsRead) {
            List<Store.Record> reported = store.records(serial, "settings");
            if (!reported.isEmpty()) {
                camera.fields.putAll(reported.get(reported.size() - 1).fields);
                camera.settingsRead = true;
            }
        }
        return camera;
    }

    @Override
    public String answer(String name, Map<String, String> form, Store.Account account, Store store) {
        synchronized (SensorsArea.class) {
            switch (name) {
                case "cameraSensorDataList":
                    return sensorData(form, account, store);
                case "detectionEventRuleSettings":
                    return rules(form, account, store);
                case "advancedNotificationSettingsAction":
                    return notifications(form, account, store);
                case "summaryClipSettings":
                    return summaryClips(form, account, store);
                case "camerarequest":
                    return cameraRequest(form, account, store);
                case "lullaby":
                    return lullaby(form, account, store);
                default:
                    return null;
            }
        }
    }


    /**
     * streamid, start_ts, datatype, time_interval, order_by: the averages of the readings of each
     * interval since start_ts, as start (the interval's start) and end (the value); temperatures in
     * the account's unit.
     */
    private static String sensorData(Map<String, String> form, Store.Account account, Store store) {
        Map<String, String> owned = store.camera(account, "id", form.get("streamid"));
        if (owned == null) {
            return StandInServer.status("-3", "no such camera");
        }
        String type = READING_TYPES[level(form.getOrDefault("datatype", ""))];
        long since = Long.parseLong(form.getOrDefault("start_ts", "0"));
        long interval = Math.max(1L, Long.parseLong(form.getOrDefault("time_interval", "1")));
        TreeMap<Long, double[]> sums = new TreeMap<>();
        for (Store.Record record : store.records(owned.get("category"), "reading")) {
            long time = Long.parseLong(record.fields.get("time"));
            if (type.equals(record.fields.get("type")) && time >= since) {
                double[] sum = sums.computeIfAbsent(time / interval * interval, k -> new double[2]);
                sum[0] += Double.parseDouble(record.fields.get("value"));
                sum[1]++;
            }
        }
        StringBuilder out = new StringBuilder();
        for (Map.Entry<Long, double[]> entry : ("DESC".equals(form.get("order_by")) ? sums.descendingMap() : sums).entrySet()) {
            double value = entry.getValue()[0] / entry.getValue()[1];
            out.append("<data><start>").append(entry.getKey()).append("</start><end>")
                    .append(Math.round(type.equals("temperature") ? inUnit(value, account) : value)).append("</end></data>");
        }
        return StandInServer.envelope(out.toString());
    }

    static double inUnit(double celsius, Store.Account account) {
        return "FAHRENHEIT".equals(account.temperatureUnit) ? celsius * 1.8 + 32 : celsius;
    }

    private static int level(String key) {
        for (int level = 1; level < LEVEL_KEYS.length; level++) {
            if (LEVEL_KEYS[level].equals(key)) {
                return level;
            }
        }
        throw new IllegalArgumentException("datatype " + key);
    }

    /** action=list serial: the rules of levels 1 to 3; action=update serial type [minValue] [maxValue]. */
    private static String rules(Map<String, String> form, Store.Account account, Store store) {
        String serial = form.getOrDefault("serial", "");
        if (store.camera(account, "category", serial) == null) {
            return StandInServer.status("-3", "no such camera");
        }
        Camera camera = camera(serial, store);
        if ("update".equals(form.get("action"))) {
            int level = level(form.getOrDefault("type", ""));
            Float[] rule = camera.rules.getOrDefault(level, new Float[2]);
            Float min = form.containsKey("minValue") ? Float.valueOf(form.get("minValue")) : rule[0];
            Float max = form.containsKey("maxValue") ? Float.valueOf(form.get("maxValue")) : rule[1];
            if (min != null && max != null && min > max) {
                return StandInServer.status("-3", "minValue above maxValue");
            }
            camera.rules.put(level, new Float[]{min, max});
            return StandInServer.status("success");
        }
        StringBuilder out = new StringBuilder();
        for (int level = 1; level < LEVEL_KEYS.length; level++) {
            out.append(rule("rule", level, camera));
        }
        return StandInServer.envelope(out.toString());
    }

    /** One rule as ScoreRange's fields; bounds never set are left out (the app has defaults). */
    private static String rule(String element, int level, Camera camera) {
        Float[] rule = camera.rules.getOrDefault(level, new Float[2]);
        return "<" + element + "><level>" + level + "</level>" + (rule[0] == null ? "" : "<minValue>" + rule[0] + "</minValue>")
                + (rule[1] == null ? "" : "<maxValue>" + rule[1] + "</maxValue>") + "</" + element + ">";
    }

    /**
     * action=list serial: the push rule (its note the types turned on) and the e-mail rule (kind 1,
     * text the account's email, highlighted whether mails go); action=update id notificationtypes
     * disMode=true: the types turned off; action=update id value: the e-mail rule on or off.
     */
    private static String notifications(Map<String, String> form, Store.Account account, Store store) {
        String serial = form.getOrDefault("serial", "");
        if (store.camera(account, "category", serial) == null) {
            return StandInServer.status("-3", "no such camera");
        }
        Camera camera = camera(serial, store);
        if ("update".equals(form.get("action"))) {
            String id = form.getOrDefault("id", "");
            if (id.equals(String.valueOf(camera.pushRuleId)) && form.containsKey("notificationtypes")) {
                camera.disabledTypes.clear();
                for (String type : form.get("notificationtypes").split(",")) {
                    if (!type.isEmpty()) {
                        camera.disabledTypes.add(type);
                    }
                }
                return StandInServer.status("success");
            }
            if (id.equals(String.valueOf(camera.emailRuleId))) {
                camera.email = Boolean.parseBoolean(form.get("value"));
                return StandInServer.status("success");
            }
            return StandInServer.status("-3", "no such rule");
        }
        List<String> enabled = new ArrayList<>();
        for (String type : NOTIFICATION_TYPES) {
            if (!camera.disabledTypes.contains(type)) {
                enabled.add(type);
            }
        }
        return StandInServer.envelope("<rule><timestamp>" + camera.pushRuleId + "</timestamp><kind>0</kind><enabled>true</enabled><note>"
                + String.join(",", enabled) + "</note></rule><rule><timestamp>" + camera.emailRuleId
                + "</timestamp><kind>1</kind><enabled>false</enabled><text>" + StandInServer.xml(account.email)
                + "</text><highlighted>" + camera.email + "</highlighted></rule>");
    }

    /** action=list serial: the camera's slots; action=update id from to (HH:MM): that slot, changed. */
    private static String summaryClips(Map<String, String> form, Store.Account account, Store store) {
        if ("update".equals(form.get("action"))) {
            for (Map<String, String> owned : account.cameras) {
                int[] slot = camera(owned.get("category"), store).summarySlots.get(Long.valueOf(form.getOrDefault("id", "0")));
                if (slot != null) {
                    slot[0] = halfHours(form.getOrDefault("from", ""));
                    slot[1] = halfHours(form.getOrDefault("to", ""));
                    return StandInServer.envelope(slot(Long.parseLong(form.get("id")), slot));
                }
            }
            return StandInServer.status("-3", "no such slot");
        }
        String serial = form.getOrDefault("serial", "");
        if (store.camera(account, "category", serial) == null) {
            return StandInServer.status("-3", "no such camera");
        }
        StringBuilder out = new StringBuilder();
        camera(serial, store).summarySlots.forEach((id, slot) -> out.append(slot(id, slot)));
        return StandInServer.envelope(out.toString());
    }

    private static String slot(long id, int[] slot) {
        return "<slot><id>" + id + "</id><startSlot>" + slot[0] + "</startSlot><endSlot>" + slot[1]
                + "</endSlot><enabled>true</enabled></slot>";
    }

    private static int halfHours(String time) {
        String[] parts = time.split(":");
        return (Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1])) / 30;
    }

    /**
     * serial action value [sensitivity]: the detection and picture settings of the settings screen.
     * Other actions (pan_tilt, flip_mode) belong to the live view's part.
     */
    private static String cameraRequest(Map<String, String> form, Store.Account account, Store store) {
        String action = form.getOrDefault("action", "");
        String value = form.getOrDefault("value", "");
        Map<String, String> fields = new LinkedHashMap<>();
        switch (action) {
            case "motion_detection":
            case "audio_detection":
                String prefix = action.substring(0, action.indexOf('_'));
                fields.put(prefix + "Enabled", value);
                if (form.containsKey("sensitivity")) {
                    fields.put(prefix + "Level", form.get("sensitivity"));
                }
                break;
            case "face_detection":
                fields.put("faceEnabled", value);
                break;
            case "cry_detection":
                fields.put("buffering", value);
                break;
            case "cough_detection":
                fields.put("scaled", value);
                break;
            case "video_quality":
                fields.put("videoQuality", value);
                break;
            case "night_vision":
                fields.put("nightVisionLevel", value);
                break;
            default:
                return null;
        }
        String serial = form.getOrDefault("serial", "");
        if (store.camera(account, "category", serial) == null) {
            return StandInServer.status("-3", "no such camera");
        }
        camera(serial, store).fields.putAll(fields);
        return StandInServer.status("success");
    }

    /** action=playing_state serial: [state] from the camera's last lullaby record (stopped if none). */
    private static String lullaby(Map<String, String> form, Store.Account account, Store store) {
        String serial = form.getOrDefault("serial", "");
        if (!"playing_state".equals(form.get("action")) || store.camera(account, "category", serial) == null) {
            return null;
        }
        List<Store.Record> states = store.records(serial, "lullaby");
        String state = states.isEmpty() ? "stopped" : states.get(states.size() - 1).fields.getOrDefault("state", "stopped");
        return StandInServer.envelope("<lullaby><state>" + StandInServer.xml(state) + "</state></lullaby>");
    }

    /**
     * What streamlist adds to a camera: its settings, the last readings (quality = temperature in the
     * account's unit, bufferSize = humidity, speed = air level) and the temperature (cursor) and
     * humidity (sorter) rules.
     */
    static synchronized String streamFields(Map<String, String> owned, Store.Account account, Store store) {
        Camera camera = camera(owned.get("category"), store);
        StringBuilder out = new StringBuilder();
        out.append(StandInServer.elements(camera.fields));
        String[] names = {null, "speed", "quality", "bufferSize"};
        for (int level = 1; level < names.length; level++) {
            Store.Record last = null;
            for (Store.Record record : store.records(owned.get("category"), "reading")) {
                if (READING_TYPES[level].equals(record.fields.get("type"))) {
                    last = record;
                }
            }
            if (last != null) {
                double value = Double.parseDouble(last.fields.get("value"));
                out.append('<').append(names[level]).append('>').append(Math.round(level == 2 ? inUnit(value, account) : value))
                        .append("</").append(names[level]).append('>');
            }
        }
        return out.append(rule("cursor", 2, camera)).append(rule("sorter", 3, camera)).toString();
    }
}
