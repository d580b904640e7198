// Stand-in for the app's own server (which can't be had): its sleep endpoints.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * sleepLog (create, update, delete, get_list, status), autoSleepInfo (get_list, get_crib, set_crib)
 * and periodSnaps. Sleep logs are kept as Store records of kind "sleeplog" under their camera's
 * serial (streamid is the camera's id), the crib grid as kind "crib". What the cameras send: kind
 * "sleep" (start, end in ms; mode 1 asleep, 2 awake in bed) for auto-detected sleep, kind "snapshot"
 * (time, image, clear: whether the image showed no motion) for the periodic snapshots. Replies
 * carry the app's Session fields (createdAt = id, marker = streamid, startTime = prepStart,
 * endTime = sleepStart, finishTime = wake, pauseTime = personid, label = notes, active =
 * sleepSensActive) and Tag fields (label = the image's path under /vms/).
 */
final class SleepArea implements StandInServer.Area {

    /** The log fields the app posts, each with the Session field it answers in. */
    private static final String[][] LOG_FIELDS = {{"streamid", "marker"}, {"prepStart", "startTime"},
            {"sleepStart", "endTime"}, {"wake", "finishTime"}, {"personid", "pauseTime"}, {"notes", "label"},
            {"sleepSensActive", "active"}};
    private static final int CRIB_CELLS = 16 * 9;

    @Override
    public String answer(String name, Map<String, String> form, Store.Account account, Store store) {
        String action = form.getOrDefault("action", "");
        if (name.equals("sleepLog")) {
            return sleepLog(action, form, account, store);
        }
        if (name.equals("autoSleepInfo")) {
            String serial = serial(account, form.get("streamid"));
            if (action.equals("get_list")) {
                StringBuilder out = new StringBuilder();
                for (Store.Record record : serial == null ? List.<Store.Record>of() : store.records(serial, "sleep")) {
                    long start = number(record.fields.get("start"));
                    long end = number(record.fields.get("end"));
                    if (overlaps(start, end, form)) {
                        out.append("<session><createdAt>").append(record.id).append("</createdAt><marker>")
                                .append(form.get("streamid")).append("</marker><endTime>").append(start)
                                .append("</endTime><finishTime>").append(end).append("</finishTime><mode>")
                                .append(StandInServer.xml(record.fields.getOrDefault("mode", "1")))
                                .append("</mode><active>true</active></session>");
                    }
                }
                return StandInServer.envelope(out.toString());
            }
            if (serial == null) {
                return StandInServer.status("-3", "no such camera");
            }
            if (action.equals("get_crib")) {
                List<Store.Record> cribs = store.records(serial, "crib");
                List<Store.Record> snaps = store.records(serial, "snapshot");
                Store.Record snap = snaps.isEmpty() ? null : snaps.get(snaps.size() - 1);
                return StandInServer.status(cribs.isEmpty() ? "0".repeat(CRIB_CELLS) : cribs.get(cribs.size() - 1).fields.get("cribGrid"),
                        snap == null ? "" : path(snap.fields.get("image")), snap == null ? "false" : snap.fields.getOrDefault("clear", "false"));
            }
            if (action.equals("set_crib")) {
                String grid = form.getOrDefault("cribGrid", "");
                if (!grid.matches("[01]{" + CRIB_CELLS + "}")) {
                    return StandInServer.status("-1", "cribGrid must be " + CRIB_CELLS + " cells of 0 or 1");
                }
                for (Store.Record old : store.records(serial, "crib")) {
                    store.removeRecord(old);
                }
                store.addRecord(serial, "crib", Map.of("cribGrid", grid));
                return StandInServer.status("success");
            }
            return null;
        }
        if (name.equals("periodSnaps")) {
            String serial = serial(account, form.get("streamid"));
            long limit = form.containsKey("cnt") ? number(form.get("cnt")) : Long.MAX_VALUE;
            StringBuilder out = new StringBuilder();
            for (Store.Record record : serial == null ? List.<Store.Record>of() : store.records(serial, "snapshot")) {
                long time = number(record.fields.get("time"));
                if (limit > 0 && overlaps(time, time, form)) {
                    limit--;
                    out.append("<tag><label>").append(StandInServer.xml(path(record.fields.get("image"))))
                            .append("</label><tagId>").append(record.id).append("</tagId></tag>");
                }
            }
            return StandInServer.envelope(out.toString());
        }
        return null;
    }

    private String sleepLog(String action, Map<String, String> form, Store.Account account, Store store) {
        switch (action) {
            case "create": {
                String serial = serial(account, form.get("streamid"));
                if (serial == null) {
                    return StandInServer.status("-3", "no such camera");
                }
                Map<String, String> fields = new LinkedHashMap<>();
                for (String[] field : LOG_FIELDS) {
                    if (form.containsKey(field[0])) {
                        fields.put(field[0], form.get(field[0]));
                    }
                }
                store.addRecord(serial, "sleeplog", fields);
                return StandInServer.status("success");
            }
            case "update": {
                Store.Record log = log(account, store, form.get("id"));
                if (log == null) {
                    return StandInServer.status("-3", "no such sleep log");
                }
                for (String[] field : LOG_FIELDS) {
                    if (form.containsKey(field[0]) && !field[0].equals("streamid")) {
                        log.fields.put(field[0], form.get(field[0]));
                    }
                }
                return StandInServer.status("success");
            }
            case "delete": {
                Store.Record log = log(account, store, form.get("id"));
                if (log == null) {
                    return StandInServer.status("-3", "no such sleep log");
                }
                store.removeRecord(log);
                return StandInServer.status("success");
            }
            case "get_list": {
                long limit = form.containsKey("cnt") ? number(form.get("cnt")) : Long.MAX_VALUE;
                StringBuilder out = new StringBuilder();
                for (Store.Record log : logs(account, store)) {
                    long start = number(log.fields.getOrDefault("prepStart", log.fields.get("sleepStart")));
                    long end = number(log.fields.getOrDefault("wake", String.valueOf(start)));
                    if (limit > 0 && overlaps(start, end, form)) {
                        limit--;
                        out.append(session(log));
                    }
                }
                return StandInServer.envelope(out.toString());
            }
            case "status": {
                // The log in progress (no wake time yet), latest first; none once every log is woken.
                List<Store.Record> logs = logs(account, store);
                for (int i = logs.size() - 1; i >= 0; i--) {
                    if (!logs.get(i).fields.containsKey("wake")) {
                        return StandInServer.envelope(session(logs.get(i)));
                    }
                }
                return StandInServer.envelope("");
            }
            default:
                return null;
        }
    }

    private static String session(Store.Record log) {
        StringBuilder out = new StringBuilder("<session><createdAt>").append(log.id).append("</createdAt>");
        for (String[] field : LOG_FIELDS) {
            if (log.fields.containsKey(field[0])) {
                out.append('<').append(field[1]).append('>').append(StandInServer.xml(log.fields.get(field[0])))
                        .append("</").append(field[1]).append('>');
            }
        }
        return out.append("</session>").toString();
    }

    /** The account's sleep logs over all its cameras, oldest first. */
    private static List<Store.Record> logs(Store.Account account, Store store) {
        List<Store.Record> logs = new ArrayList<>();
        for (Map<String, String> camera : account.cameras) {
            logs.addAll(store.records(camera.get("category"), "sleeplog"));
        }
        logs.sort((a, b) -> Long.compare(a.id, b.id));
        return logs;
    }

    private static Store.Record log(Store.Account account, Store store, String id) {
        for (Store.Record log : logs(account, store)) {
            if (String.valueOf(log.id).equals(id)) {
                return log;
            }
        }
        return null;
    }

    /** The serial of the account's camera with that id, or null. */
    static String serial(Store.Account account, String id) {
        for (Map<String, String> camera : account.cameras) {
            if (camera.get("id").equals(id)) {
                return camera.get("category");
            }
        }
        return null;
    }

    /** Whether [start, end] meets the asked window (from_ts, to_ts; either may be left out). */
    private static boolean overlaps(long start, long end, Map<String, String> form) {
        return (!form.containsKey("from_ts") || end >= number(form.get("from_ts")))
                && (!form.containsKey("to_ts") || start <= number(form.get("to_ts")));
    }

    private static long number(String text) {
        return text == null ? 0L : Long.parseLong(text.trim());
    }

    /** A stored file's path under /vms/, as the app puts it after its image hosts' /vms/. */
    static String path(String url) {
        return url == null ? "" : "media/" + url.substring(url.lastIndexOf('/') + 1);
    }
}
