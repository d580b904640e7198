// Stand-in for the app's own server (which can't be had): its store, the subscription products the app
// sells through Google Play and the purchases the app reports.
package server;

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
