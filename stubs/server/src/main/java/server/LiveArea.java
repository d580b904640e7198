// Stand-in for the app's own server (which can't be had): the live view's endpoints.
package server;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A camera's live stream is what it sends as records of kind {@code stream}: each one segment of its
 * video ({@code segment}, an MPEG-TS file), the segment's length in seconds ({@code duration}) and,
 * where the phone can reach the camera on its own network, the URL it serves there ({@code local}). A
 * camera with a stream record is online. startstreaming (type s) writes an HLS playlist of the newest
 * segments and answers its URL; it and stopstreaming leave a record of kind {@code request} (action)
 * that asks the camera to start or stop sending; camerarequest (pan_tilt, flip_mode, firmware_update) leaves a record
 * of kind {@code request} (action, value) for the camera. A camera that reports an update sends kind
 * {@code firmware} (version). closestream turns a camera off for the given hours (0: until
 * openstream); these two come from hosts whose cookie jars hold no session, so the camera id names
 * the camera.
 */
final class LiveArea implements StandInServer.Area {

    /** The playlist's host: the app takes any other host for a stream on the local network. */
    static final String STREAM_MEDIA = "https://media.service.example/media/";
    /** Segments a playlist lists. */
    private static final int WINDOW = 3;

    /** Serial of a turned-off camera to the time it turns on again. */
    private static final Map<String, Long> CLOSED = new HashMap<>();

    static synchronized void clear() {
        CLOSED.clear();
    }

    private static synchronized boolean closed(String serial) {
        Long until = CLOSED.get(serial);
        return until != null && until > System.currentTimeMillis();
    }

    @Override
    public String answer(String name, Map<String, String> form, Store.Account account, Store store) {
        switch (name) {
            case "startstreaming":
                return "s".equals(form.get("type")) ? startStreaming(form, store.camera(account, "id", form.get("id")), store) : null;
            case "stopstreaming": {
                Map<String, String> camera = store.camera(account, "id", form.get("id"));
                if (camera == null) {
                    return status("-3", "no such camera");
                }
                store.addRecord(camera.get("category"), "request", Map.of("action", "stopstreaming"));
                return StandInServer.status("success");
            }
            case "camerarequest":
                return cameraRequest(form, store.camera(account, "category", form.get("serial")), store);
            default:
                return null;
        }
    }

    /** What streamlist adds for a camera: online (enabled, playing), turned off (fullscreen) and a firmware update. */
    static String state(Map<String, String> camera, Store store) {
        String serial = camera.get("category");
        List<Store.Record> firmware = store.records(serial, "firmware");
        boolean online = !store.records(serial, "stream").isEmpty();
        return "<enabled>" + online + "</enabled><playing>" + online + "</playing><fullscreen>" + closed(serial)
                + "</fullscreen>" + (firmware.isEmpty() ? "" : "<firmwareInfo>"
                + StandInServer.xml(firmware.get(firmware.size() - 1).fields.getOrDefault("version", "")) + "</firmwareInfo>");
    }

    /** openstream id / closestream id duration (hours), sent without a session. */
    static String openClose(String name, Map<String, String> form, Store store) {
        Map<String, String> camera = store.camera(form.getOrDefault("id", ""));
        if (camera == null) {
            return status("-3", "no such camera");
        }
        synchronized (LiveArea.class) {
            if (name.equals("openstream")) {
                CLOSED.remove(camera.get("category"));
            } else {
                long hours;
                try {
                    hours = Long.parseLong(form.getOrDefault("duration", "0"));
                } catch (NumberFormatException e) {
                    return status("-3", "duration");
                }
                CLOSED.put(camera.get("category"), hours <= 0 ? Long.MAX_VALUE : System.currentTimeMillis() + hours * 3600000L);
            }
        }
        return StandInServer.status("success");
    }

    /** The camera's stream URL: its local one when asked for and it has one, else a playlist of its newest segments. */
    private static String startStreaming(Map<String, String> form, Map<String, String> camera, Store store) {
        if (camera == null) {
            return status("-3", "no such camera");
        }
        String serial = camera.get("category");
        List<Store.Record> segments = store.records(serial, "stream");
        if (segments.isEmpty() || closed(serial)) {
            return status("-5", "camera offline");
        }
        store.addRecord(serial, "request", Map.of("action", "startstreaming"));
        Store.Record newest = segments.get(segments.size() - 1);
        String url = newest.fields.get("local");
        if (url == null || !"true".equals(form.get("tryLocal"))) {
            List<Store.Record> window = segments.subList(Math.max(0, segments.size() - WINDOW), segments.size());
            long target = 1;
            StringBuilder entries = new StringBuilder();
            for (Store.Record segment : window) {
                String duration = segment.fields.getOrDefault("duration", "1");
                target = Math.max(target, (long) Math.ceil(Double.parseDouble(duration)));
                entries.append("#EXTINF:").append(duration).append(",\n").append(segment.fields.get("segment")).append('\n');
            }
            String playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + target + "\n#EXT-X-MEDIA-SEQUENCE:"
                    + window.get(0).id + "\n" + entries;
            url = STREAM_MEDIA + store.putMedia(serial + ".m3u8", playlist.getBytes(StandardCharsets.UTF_8));
        }
        return StandInServer.envelope("<stream><id>" + camera.get("id") + "</id><sourceUrl>" + StandInServer.xml(url)
                + "</sourceUrl><imageUrl>s</imageUrl><timestamp>" + System.currentTimeMillis() + "</timestamp></stream>");
    }

    private static String cameraRequest(Map<String, String> form, Map<String, String> camera, Store store) {
        String action = form.getOrDefault("action", "");
        if (!List.of("pan_tilt", "flip_mode", "firmware_update").contains(action)) {
            return null;
        }
        if (camera == null) {
            return status("-3", "no such camera");
        }
        String serial = camera.get("category");
        if (action.equals("flip_mode")) {
            camera.put("flipMode", form.getOrDefault("value", "0"));
        } else if (action.equals("firmware_update")) {
            for (Store.Record record : store.records(serial, "firmware")) {
                store.removeRecord(record);
            }
        }
        store.addRecord(serial, "request", Map.of("action", action, "value", form.getOrDefault("value", "")));
        return StandInServer.status("success");
    }

    /** An error reply: the parser gives no stream for it, and [code, message] as status. */
    private static String status(String code, String message) {
        return StandInServer.envelope("<return>" + StandInServer.xml(message) + "</return><return-code>" + code + "</return-code>");
    }
}
