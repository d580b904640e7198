// Stand-in for the app's own server (which can't be had): its memory endpoints (saved clips).
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * memory: get_list (one id, or up to cnt before to_ts, of a name containing name, holding any of
 * the reactions in tags), create (streamid, vids: the camera's event ids, name, tags), update (id,
 * name, tags), delete (id) and memory_quota. A memory is a Store record of kind "memory" under its
 * camera's serial: name, tags (comma-joined reactions), time (its oldest clip's), created, duration
 * (ms), image (the first clip's snapshot), clip (an HLS playlist of the events' clips, MPEG-TS
 * segments with their durations) and file (the clips' bytes, one file, which a download hands out). Replies carry the app's Episode fields (id2 = id, title3 = name,
 * note = tags, subtitle = the snapshot's path under /vms/, rating = streamid, playCount = time,
 * startTime = created, duration2, endTime = the record id, which startstreaming plays as a "v" id);
 * memory_quota its SyncSettings fields (refreshInterval = used, syncInterval = quota, both ms of
 * clips).
 */
public final class MemoryArea implements StandInServer.Area {

    /** A new account's memory quota: one hour of clips. */
    static final long DEFAULT_QUOTA = 60 * 60 * 1000L;
    /** Each account's memory quota (ms), where set. */
    private static final Map<Store.Account, Long> QUOTAS = new HashMap<>();

    static synchronized void clear() {
        QUOTAS.clear();
    }

    /** Sets the account's memory quota (ms of clips). */
    public static synchronized void quota(Store.Account account, long quota) {
        QUOTAS.put(account, quota);
    }

    static synchronized long quota(Store.Account account) {
        return QUOTAS.getOrDefault(account, DEFAULT_QUOTA);
    }

    @Override
    public String answer(String name, Map<String, String> form, Store.Account account, Store store) {
        if (!name.equals("memory")) {
            return null;
        }
        String action = form.getOrDefault("action", "");
        switch (action) {
            case "get_list":
                return list(form, account, store);
            case "create":
                return create(form, account, store);
            case "memory_quota":
                return StandInServer.envelope("<quota><refreshInterval>" + used(account, store) + "</refreshInterval><syncInterval>"
                        + quota(account) + "</syncInterval></quota>");
            case "update":
            case "delete": {
                Store.Record memory = memory(form.get("id"), account, store);
                if (memory == null) {
                    return StandInServer.status("-3", "no such memory");
                }
                if (action.equals("delete")) {
                    store.removeRecord(memory);
                } else {
                    for (String field : new String[]{"name", "tags"}) {
                        if (form.containsKey(field)) {
                            memory.fields.put(field, form.get(field));
                        }
                    }
                }
                return StandInServer.status("success");
            }
            default:
                return null;
        }
    }

    private static String list(Map<String, String> form, Store.Account account, Store store) {
        List<Store.Record> list = new ArrayList<>();
        if (form.containsKey("id")) {
            Store.Record memory = memory(form.get("id"), account, store);
            if (memory != null) {
                list.add(memory);
            }
        } else {
            long bound = Long.parseLong(form.getOrDefault("to_ts", String.valueOf(Long.MAX_VALUE)));
            String text = form.getOrDefault("name", "").toLowerCase();
            List<String> tags = Arrays.asList(form.getOrDefault("tags", "").split(","));
            for (Store.Record memory : memories(account, store)) {
                if (time(memory) <= bound && memory.fields.getOrDefault("name", "").toLowerCase().contains(text)
                        && (!form.containsKey("tags") || anyOf(memory.fields.getOrDefault("tags", ""), tags))) {
                    list.add(memory);
                }
            }
            list.sort(Comparator.comparingLong(MemoryArea::time).reversed());
            list = list.subList(0, Math.min(list.size(), Integer.parseInt(form.getOrDefault("cnt", "50"))));
        }
        StringBuilder out = new StringBuilder();
        for (Store.Record memory : list) {
            out.append("<memory><id2>").append(memory.id).append("</id2><title3>")
                    .append(StandInServer.xml(memory.fields.getOrDefault("name", ""))).append("</title3><note>")
                    .append(StandInServer.xml(memory.fields.getOrDefault("tags", ""))).append("</note><subtitle>")
                    .append(StandInServer.xml(SleepArea.path(memory.fields.get("image")))).append("</subtitle><rating>")
                    .append(memory.fields.get("streamid")).append("</rating><playCount>").append(time(memory))
                    .append("</playCount><startTime>").append(memory.fields.get("created")).append("</startTime><duration2>")
                    .append(memory.fields.get("duration")).append("</duration2><endTime>").append(memory.id).append("</endTime></memory>");
        }
        return StandInServer.envelope(out.toString());
    }

    /** A memory of the camera's events in vids (oldest first), refused past the quota. */
    private static String create(Map<String, String> form, Store.Account account, Store store) {
        String serial = SleepArea.serial(account, form.get("streamid"));
        List<String> vids = Arrays.asList(form.getOrDefault("vids", "").split(","));
        List<Store.Record> events = new ArrayList<>();
        for (Store.Record event : serial == null ? List.<Store.Record>of() : store.records(serial, "event")) {
            if (vids.contains(String.valueOf(event.id))) {
                events.add(event);
            }
        }
        if (events.isEmpty()) {
            return StandInServer.status("-3", "no such clips");
        }
        events.sort(Comparator.comparingLong(MemoryArea::time));
        long duration = 0;
        long target = 1;
        StringBuilder playlist = new StringBuilder();
        java.io.ByteArrayOutputStream file = new java.io.ByteArrayOutputStream();
        for (Store.Record event : events) {
            long seconds = Long.parseLong(event.fields.getOrDefault("duration", "0"));
            duration += seconds * 1000;
            target = Math.max(target, seconds);
            // Each clip is an MPEG-TS file of its own, its timestamps starting anew.
            String clip = event.fields.getOrDefault("clip", "");
            playlist.append(playlist.length() == 0 ? "" : "#EXT-X-DISCONTINUITY\n").append("#EXTINF:").append(seconds).append(",\n")
                    .append(clip).append('\n');
            file.writeBytes(clip.startsWith(StandInServer.MEDIA) ? store.media(clip.substring(StandInServer.MEDIA.length())) : new byte[0]);
        }
        if (used(account, store) + duration > quota(account)) {
            return StandInServer.status("-4", "memory quota exceeded");
        }
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("streamid", form.get("streamid"));
        fields.put("name", form.getOrDefault("name", ""));
        fields.put("tags", form.getOrDefault("tags", ""));
        fields.put("time", String.valueOf(time(events.get(0))));
        fields.put("created", String.valueOf(System.currentTimeMillis()));
        fields.put("duration", String.valueOf(duration));
        fields.put("image", events.get(0).fields.getOrDefault("image", ""));
        String text = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + target + "\n#EXT-X-PLAYLIST-TYPE:VOD\n" + playlist + "#EXT-X-ENDLIST\n";
        fields.put("clip", StandInServer.MEDIA + store.putMedia("memory.m3u8", text.getBytes(StandardCharsets.UTF_8)));
        // What a download of the memory (video action=download, type v) hands out: its clips' bytes, one file.
        fields.put("file", StandInServer.MEDIA + store.putMedia("memory.ts", file.toByteArray()));
        store.addRecord(serial, "memory", fields);
        return StandInServer.status("success");
    }

    /** Whether the comma-joined reactions hold one of the asked ones. */
    private static boolean anyOf(String reactions, List<String> asked) {
        for (String reaction : reactions.split(",")) {
            if (!reaction.isEmpty() && asked.contains(reaction)) {
                return true;
            }
        }
        return false;
    }

    /** The ms of clips the account's memories hold. */
    private static long used(Store.Account account, Store store) {
        long used = 0;
        for (Store.Record memory : memories(account, store)) {
            used += Long.parseLong(memory.fields.getOrDefault("duration", "0"));
        }
        return used;
    }

    private static List<Store.Record> memories(Store.Account account, Store store) {
        List<Store.Record> list = new ArrayList<>();
        for (Map<String, String> camera : new ArrayList<>(account.cameras)) {
            list.addAll(store.records(camera.get("category"), "memory"));
        }
        return list;
    }

    /** The memory of that id, if it is one of the account's. */
    private static Store.Record memory(String id, Store.Account account, Store store) {
        for (Store.Record memory : memories(account, store)) {
            if (String.valueOf(memory.id).equals(id)) {
                return memory;
            }
        }
        return null;
    }

    private static long time(Store.Record record) {
        return Long.parseLong(record.fields.getOrDefault("time", String.valueOf(record.receivedTs)));
    }
}
