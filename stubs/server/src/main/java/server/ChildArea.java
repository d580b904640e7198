// Stand-in for the app's own server (which can't be had): the baby (child) records of an account's
// domain (domainChild).
package server;

import java.util.LinkedHashMap;
import java.util.Map;

import static server.StandInServer.elements;
import static server.StandInServer.envelope;
import static server.StandInServer.status;

/**
 * domainChild: action=list, create (name, bd_day, bd_month, bd_year, gender f|m, week_data) and
 * update (id and the same fields). Children are listed as VideoQuality reads them (code 46):
 * presetId the id, label the name, width/height/bitrate the day/month/year, quality 1 boy or 2 girl,
 * priority the preterm weeks (-2 not preterm, -1 not remembered).
 */
final class ChildArea implements StandInServer.Area {

    @Override
    public String answer(String name, Map<String, String> form, Store.Account account, Store store) {
        if (!name.equals("domainChild")) {
            return null;
        }
        String action = form.getOrDefault("action", "");
        synchronized (store) {
            if (action.equals("list")) {
                StringBuilder out = new StringBuilder();
                for (Map<String, String> child : account.children) {
                    out.append("<child>");
                    out.append(elements(child));
                    out.append("</child>");
                }
                return envelope(out.toString());
            }
            Map<String, String> child = null;
            if (action.equals("create")) {
                child = new LinkedHashMap<>();
                child.put("presetId", String.valueOf(store.newId()));
                account.children.add(child);
            } else if (action.equals("update")) {
                for (Map<String, String> candidate : account.children) {
                    if (candidate.get("presetId").equals(form.get("id"))) {
                        child = candidate;
                    }
                }
            }
            if (child == null) {
                return status("-3", "no such child");
            }
            String[][] fields = {{"name", "label"}, {"bd_day", "width"}, {"bd_month", "height"}, {"bd_year", "bitrate"}, {"week_data", "priority"}};
            for (String[] field : fields) {
                if (form.containsKey(field[0])) {
                    child.put(field[1], form.get(field[0]));
                }
            }
            if (form.containsKey("gender")) {
                child.put("quality", form.get("gender").equals("f") ? "2" : "1");
            }
            return envelope("<child>" + "<presetId>" + child.get("presetId") + "</presetId></child>");
        }
    }
}
