// Stand-in for the app's own server (which can't be had): its store, the subscription products the app
// sells through Google Play and the purchases the app reports.
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * store/androidProducts: the products, each a Play product id (note) for a plan of 1, 7 or 30 days
 * of recordings (extraSlots + 30 × slotUnits), billed monthly or yearly (toIndex 1 or 12), for a
 * number of cameras (fromIndex). store/purchaseSubscription: a purchase the app reports (serials,
 * androidId = product id, transaction_id = purchase token) subscribes those cameras of the account.
 */
final class StoreArea implements StandInServer.Area {

    static final int[] DAYS = {1, 7, 30};
    static final int[] MONTHS = {1, 12};
    static final int MAX_CAMERAS = 3;

    /** A product's Play id, e.g. plus_7d_12m_2cam. */
    static String productId(int days, int months, int cameras) {
        return "plus_" + days + "d_" + months + "m_" + cameras + "cam";
    }

    /** The hours of recordings a camera keeps: its plan's days (plus_7d_… gives 7) × 24 when a subscription covers it, else 24. */
    static int historyHours(Store.Account holder, String serial) {
        for (Map.Entry<String, List<String>> plan : holder.subscriptions.entrySet()) {
            Matcher days = Pattern.compile("_(\\d+)d_").matcher(plan.getKey());
            if (plan.getValue().contains(serial) && days.find()) {
                return Integer.parseInt(days.group(1)) * 24;
            }
        }
        return 24;
    }

    /**
     * subsinfo: for each camera the account sees, a folder titled with its serial holding what each
     * tier (sortKey 1, 2, 3: 1, 7, 30 days) offers: rank = hours of recordings, timestamp = the
     * account's memory quota (ms) and the features shuffled (automatic sleep), selected (cry
     * insight), expanded (cry graphs), locked (cry detection), pinned (face recognition), hidden
     * (smile detection) and archived (coughing detection). A camera's records of kind "tier" (one
     * per tier, fields named as these elements) replace its default tiers.
     */
    static String tiers(Store.Account account, Store store) {
        String memory = String.valueOf(MemoryArea.quota(account));
        StringBuilder out = new StringBuilder();
        for (Map<String, String> camera : ShareArea.cameras(account, store)) {
            String serial = camera.get("category");
            List<Map<String, String>> tiers = new ArrayList<>();
            store.records(serial, "tier").forEach(record -> tiers.add(record.fields));
            // Without tier records, every tier detects cries, faces, smiles and coughs; 7 and 30 days add cry
            // graphs, 30 days automatic sleep.
            if (tiers.isEmpty()) {
                for (int tier = 1; tier <= DAYS.length; tier++) {
                    int days = DAYS[tier - 1];
                    tiers.add(Map.of("sortKey", String.valueOf(tier), "rank", String.valueOf(days * 24),
                            "timestamp", memory, "shuffled", String.valueOf(days == 30),
                            "selected", "false", "expanded", String.valueOf(days >= 7), "locked", "true", "pinned", "true",
                            "hidden", "true", "archived", "true"));
                }
            }
            out.append("<subscription><title>").append(StandInServer.xml(serial)).append("</title><items>");
            for (Map<String, String> tier : tiers) {
                out.append("<item>").append(StandInServer.elements(tier)).append("</item>");
            }
            out.append("</items></subscription>");
        }
        return out.toString();
    }

    @Override
    public String answer(String name, Map<String, String> form, Store.Account account, Store store) {
        switch (name) {
            case "androidProducts": {
                StringBuilder out = new StringBuilder();
                for (int days : DAYS) {
                    for (int months : MONTHS) {
                        for (int cameras = 1; cameras <= MAX_CAMERAS; cameras++) {
                            out.append("<product><note>").append(productId(days, months, cameras)).append("</note><fromIndex>")
                                    .append(cameras).append("</fromIndex><toIndex>").append(months).append("</toIndex><extraSlots>")
                                    .append(days % 30).append("</extraSlots><slotUnits>").append(days / 30).append("</slotUnits></product>");
                        }
                    }
                }
                return StandInServer.envelope(out.toString());
            }
            case "purchaseSubscription": {
                String product = form.getOrDefault("androidId", "");
                List<String> serials = Arrays.asList(form.getOrDefault("serials", "").split(","));
                if (form.getOrDefault("transaction_id", "").isEmpty() || !product.matches("plus_\\d+d_\\d+m_\\d+cam")) {
                    return StandInServer.status("-1");
                }
                for (String serial : serials) {
                    if (store.cameraHolder(serial) != account) {
                        return StandInServer.status("-3");
                    }
                }
                store.subscribe(account.email, product, serials.toArray(new String[0]));
                return StandInServer.status("success");
            }
            default:
                return null;
        }
    }
}
