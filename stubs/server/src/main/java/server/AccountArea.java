// Stand-in for the app's own server (which can't be had): the account screen's own endpoints.
package server;

import java.util.Map;
import java.util.TimeZone;

import static server.StandInServer.status;

/** profile action=update (temperatureMetric or timezoneid) and removeSelf. */
final class AccountArea implements StandInServer.Area {

    @Override
    public String answer(String name, Map<String, String> form, Store.Account account, Store store) {
        if (name.equals("removeSelf")) {
            store.removeAccount(account);
            return status("success");
        }
        return name.equals("profile") && "update".equals(form.get("action")) ? updateProfile(form, account) : null;
    }

    /** temperatureMetric (a TemperatureUnit name) or timezoneid (the zone's index, as profile get lists them). */
    private static String updateProfile(Map<String, String> form, Store.Account account) {
        String unit = form.get("temperatureMetric");
        if ("CELSIUS".equals(unit) || "FAHRENHEIT".equals(unit)) {
            account.temperatureUnit = unit;
            return status("success");
        }
        String[] zones = TimeZone.getAvailableIDs();
        try {
            account.timeZone = zones[Integer.parseInt(form.getOrDefault("timezoneid", ""))];
            return status("success");
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return status("-3", "temperatureMetric or timezoneid");
        }
    }
}
