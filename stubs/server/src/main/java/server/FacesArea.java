// Stand-in for the app's own server (which can't be had): its faces and smiles endpoints.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * lastseenpersonlist, faceSnapList, labeledpersonlist and labelperson. Face snaps are what the cameras
 * send as records of kind "event" with type face or smile (a smile is a face snap that smiles): time,
 * image, clip (when the snap has a video) and person (the camera's own key for a face it saw before;
 * snaps of one key stay together until labelled). Labelling writes into the snap record: personid (the
 * person's id) or notaface. Persons are the account's records of kind "person" (name, showOnSmile),
 * kept under the key "account-<id>". Replies carry the app's Video fields: endTime = the snap's id (the
 * leid the app sends back), createdAt and duration = its time, startTime and title = its person,
 * images and urls = the image's path under /vms/, watchedTime, imageUrl f and eventId when it has a video.
 */
final class FacesArea implements StandInServer.Area {

    /** How many images a last-seen entry shows of its group. */
    private static final int GROUP_IMAGES = 3;

    @Override
    public String answer(String name, Map<String, String> form, Store.Account account, Store store) {
        switch (name) {
            case "lastseenpersonlist":
                return lastSeen(form, account, store);
            case "faceSnapList":
                return snapList(form, account, store);
            case "labeledpersonlist": {
                StringBuilder out = new StringBuilder();
                for (Store.Record person : store.records(personKey(account), "person")) {
                    List<Store.Record> snaps = snaps(account, store, null, person.id);
                    // A person all of whose snaps went to another one (merged) or were forgotten is gone.
                    if (!snaps.isEmpty()) {
                        out.append("<person><id>").append(person.id).append("</id><title>")
                                .append(StandInServer.xml(person.fields.get("name"))).append("</title><images>")
                                .append(image(snaps.get(snaps.size() - 1))).append("</images><visible2>")
                                .append(person.fields.get("showOnSmile")).append("</visible2></person>");
                    }
                }
                return StandInServer.envelope(out.toString());
            }
            case "labelperson":
                return label(form, account, store);
            default:
                return null;
        }
    }

    /**
     * A camera's faces, one entry per person: a labelled person's snaps, an unlabelled face's snaps
     * (those with the same camera key) or a lone snap; newest first by the entry's newest snap, which
     * gives its id, time and video, with the images of its newest snaps.
     */
    private static String lastSeen(Map<String, String> form, Store.Account account, Store store) {
        Map<String, List<Store.Record>> groups = new LinkedHashMap<>();
        List<Store.Record> snaps = snaps(account, store, form.get("serial"), null);
        for (int i = snaps.size() - 1; i >= 0; i--) {
            groups.computeIfAbsent(group(snaps.get(i)), key -> new ArrayList<>()).add(snaps.get(i));
        }
        List<List<Store.Record>> entries = new ArrayList<>(groups.values());
        StringBuilder out = new StringBuilder();
        for (List<Store.Record> group : page(entries, form)) {
            Store.Record newest = group.get(0);
            out.append("<face>").append(fields(newest, account, store)).append("<images>");
            for (Store.Record snap : group.subList(0, Math.min(GROUP_IMAGES, group.size()))) {
                out.append(image(snap));
            }
            out.append("</images></face>");
        }
        return StandInServer.envelope(out.toString());
    }

    /** A person's snaps (personid; -1 = everyone's), or with smile=true the smiles of persons shown on the smile view. */
    private static String snapList(Map<String, String> form, Store.Account account, Store store) {
        Long person = form.containsKey("personid") && !form.get("personid").equals("-1") ? number(form.get("personid")) : null;
        boolean smiles = "true".equals(form.get("smile"));
        List<List<Store.Record>> entries = new ArrayList<>();
        List<Store.Record> snaps = snaps(account, store, form.get("serial"), person);
        for (int i = snaps.size() - 1; i >= 0; i--) {
            Store.Record snap = snaps.get(i);
            Store.Record owner = person(account, store, snap.fields.get("personid"));
            if (!smiles || ("smile".equals(snap.fields.get("type")) && (owner == null || !"false".equals(owner.fields.get("showOnSmile"))))) {
                entries.add(List.of(snap));
            }
        }
        StringBuilder out = new StringBuilder();
        for (List<Store.Record> entry : page(entries, form)) {
            out.append("<snap>").append(fields(entry.get(0), account, store)).append("<images>").append(image(entry.get(0)))
                    .append("</images><urls>").append(image(entry.get(0))).append("</urls></snap>");
        }
        return StandInServer.envelope(out.toString());
    }

    /**
     * action=label: the snaps in leid go to personid, or to a new person named personname (shown on
     * the smile view unless showOnSmileView=false); action=update: renames personid and sets its
     * showOnSmileView; action=notaface: the snaps in leid are forgotten. An unlabelled snap takes the
     * other unlabelled snaps of its face (same camera and key) along. An empty name is refused.
     */
    private static String label(Map<String, String> form, Store.Account account, Store store) {
        String action = form.getOrDefault("action", "");
        String name = form.getOrDefault("personname", "").trim();
        Store.Record person = person(account, store, form.get("personid"));
        if (!form.getOrDefault("personid", "").isEmpty() && person == null) {
            return StandInServer.status("-3", "no such person");
        }
        if (action.equals("update")) {
            if (person == null || name.isEmpty()) {
                return StandInServer.status("-1", "a person needs a name");
            }
            person.fields.put("name", name);
            person.fields.put("showOnSmile", form.getOrDefault("showOnSmileView", person.fields.get("showOnSmile")));
            return StandInServer.status("success");
        }
        if (!action.equals("label") && !action.equals("notaface")) {
            return null;
        }
        if (action.equals("label") && person == null) {
            if (name.isEmpty()) {
                return StandInServer.status("-1", "a person needs a name");
            }
            Map<String, String> fields = new LinkedHashMap<>();
            fields.put("name", name);
            fields.put("showOnSmile", form.getOrDefault("showOnSmileView", "true"));
            person = store.addRecord(personKey(account), "person", fields);
        }
        List<Store.Record> snaps = snaps(account, store, null, null);
        for (String id : form.getOrDefault("leid", "").split(",")) {
            for (Store.Record snap : snaps) {
                if (String.valueOf(snap.id).equals(id.trim())) {
                    String face = snap.fields.containsKey("personid") ? null : group(snap);
                    for (Store.Record other : snaps) {
                        if (other == snap || group(other).equals(face)) {
                            other.fields.remove("personid");
                            other.fields.put(action.equals("label") ? "personid" : "notaface", action.equals("label") ? String.valueOf(person.id) : "true");
                        }
                    }
                }
            }
        }
        return StandInServer.status("success");
    }

    /** The fields of an entry from its (newest) snap. */
    private static String fields(Store.Record snap, Store.Account account, Store store) {
        StringBuilder out = new StringBuilder("<endTime>").append(snap.id).append("</endTime><createdAt>").append(time(snap))
                .append("</createdAt><duration>").append(time(snap)).append("</duration>");
        Store.Record person = person(account, store, snap.fields.get("personid"));
        if (person != null) {
            out.append("<startTime>").append(person.id).append("</startTime><title>")
                    .append(StandInServer.xml(person.fields.get("name"))).append("</title>");
        }
        if (snap.fields.containsKey("clip")) {
            // imageUrl f: startStreaming plays a face snap by its eventId, as an event's clip.
            out.append("<watchedTime>").append(time(snap)).append("</watchedTime><imageUrl>f</imageUrl><eventId>").append(snap.id)
                    .append("</eventId>");
        }
        return out.toString();
    }

    /** The face a snap belongs to: its person, else its camera's key for the face, else itself. */
    private static String group(Store.Record snap) {
        if (snap.fields.containsKey("personid")) {
            return "person " + snap.fields.get("personid");
        }
        return snap.fields.containsKey("person") ? "face " + snap.serial + " " + snap.fields.get("person") : "snap " + snap.id;
    }

    /** The entries (each newest snap first, entries newest first) in the asked window: to_ts, or from_ts with order_by=asc, and size. */
    private static List<List<Store.Record>> page(List<List<Store.Record>> entries, Map<String, String> form) {
        entries.sort((a, b) -> Long.compare(time(b.get(0)), time(a.get(0))));
        boolean ascending = "asc".equals(form.get("order_by"));
        if (ascending) {
            java.util.Collections.reverse(entries);
        }
        List<List<Store.Record>> page = new ArrayList<>();
        long size = form.containsKey("size") ? number(form.get("size")) : Long.MAX_VALUE;
        for (List<Store.Record> entry : entries) {
            long time = time(entry.get(0));
            boolean inside = ascending ? !form.containsKey("from_ts") || time >= number(form.get("from_ts"))
                    : !form.containsKey("to_ts") || time <= number(form.get("to_ts"));
            if (inside && page.size() < size) {
                page.add(entry);
            }
        }
        return page;
    }

    /** The face snaps of the account's cameras (or of one serial), of one person if given, oldest first; forgotten ones left out. */
    private static List<Store.Record> snaps(Store.Account account, Store store, String serial, Long person) {
        List<Store.Record> snaps = new ArrayList<>();
        for (Map<String, String> camera : account.cameras) {
            if (serial == null || serial.equals(camera.get("category"))) {
                for (Store.Record event : store.records(camera.get("category"), "event")) {
                    String type = event.fields.get("type");
                    if (("face".equals(type) || "smile".equals(type)) && !event.fields.containsKey("notaface")
                            && (person == null || String.valueOf(person).equals(event.fields.get("personid")))) {
                        snaps.add(event);
                    }
                }
            }
        }
        snaps.sort((a, b) -> Long.compare(time(a), time(b)));
        return snaps;
    }

    private static Store.Record person(Store.Account account, Store store, String id) {
        for (Store.Record person : store.records(personKey(account), "person")) {
            if (String.valueOf(person.id).equals(id)) {
                return person;
            }
        }
        return null;
    }

    /** Persons are the account's, not a camera's: kept under this key where records keep a serial. */
    private static String personKey(Store.Account account) {
        return "account-" + account.id;
    }

    private static long time(Store.Record snap) {
        return snap.fields.containsKey("time") ? number(snap.fields.get("time")) : snap.receivedTs;
    }

    /** The snap's image as a list entry: its path under /vms/, as the app puts it after its image hosts' /vms/. */
    private static String image(Store.Record snap) {
        String url = snap.fields.getOrDefault("image", "");
        return "<image>media/" + StandInServer.xml(url.substring(url.lastIndexOf('/') + 1)) + "</image>";
    }

    private static long number(String text) {
        return text == null || text.trim().isEmpty() ? 0L : Long.parseLong(text.trim());
    }
}
