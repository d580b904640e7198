/*
 * Asks the server for a status and returns a string: "networkfailure", "maintenance", "none", the
 * server's second parsed item, or null. lastCheckTime records when a full version check last
 * answered "none". While that time is under ten minutes old, a call only polls the login state;
 * otherwise it posts the full version check. Network failures and answers other than "none" or 503
 * reset the time to 0, so the next call repeats the full check.
 */
package app.api;

import app.http.HttpHelper;
import app.http.XmlResponseParser;

import tr.com.obbetec.invidyo.activity.BaseActivity;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class ServerStatusThread extends Thread {

    /**
     * Example: a "none" answer at time T sends calls before T + 600000 ms to the login poll; the
     * value 0 always fails that test.
     */
    public final static AtomicLong lastCheckTime = new AtomicLong(0L);
    public static String lastResponse = "";

    public final static String checkServerStatus(final BaseActivity activity) {
        // Within ten minutes of a passed version check only the login state is polled
        if (System.currentTimeMillis() < ServerStatusThread.lastCheckTime.get() + 600000L) {
            final String strPost = HttpHelper.sendPost(null, "https://service.example/vms/seam/resource/isloggedin2", null, null);
            if (strPost == null) {
                return "networkfailure";
            }
            final ArrayList<String> parseResponse = XmlResponseParser.parseResponse(45, strPost, activity);
            // Only a first parsed item of "503" means maintenance; an empty parse also yields
            // "none".
            if (parseResponse.size() <= 0 || !parseResponse.get(0).equals("503")) {
                return "none";
            }
            return "maintenance";
        }
        else {
            // Cleared first, so a throwing post leaves it empty and falls into the network-failure
            // branch below.
            lastResponse = "";
            try {
                lastResponse = HttpHelper.sendPost(activity, "https://service.example/vms/mobile/checkencoderversion", "registerUser", "REGISTER_USER_PLACEHOLDER", "softwareVersion", "90005", "deviceType", "android");
            }
            catch (Exception ex) {}
            if (lastResponse == null || lastResponse.isEmpty()) {
                ServerStatusThread.lastCheckTime.set(0L);
                return "networkfailure";
            }
            final ArrayList<String> parseResponse2 = XmlResponseParser.parseResponse(12, lastResponse, activity);
            if (parseResponse2.size() == 0 || parseResponse2.get(0) == null) {
                ServerStatusThread.lastCheckTime.set(0L);
                return "networkfailure";
            }
            if (parseResponse2.get(0).equals("success")) {
                if ("none".equals(parseResponse2.get(1))) {
                    ServerStatusThread.lastCheckTime.set(System.currentTimeMillis());
                }
                else {
                    ServerStatusThread.lastCheckTime.set(0L);
                }
                return parseResponse2.get(1);
            }
            // A 503 leaves lastCheckTime as it is.
            if ("503".equals(parseResponse2.get(0))) {
                return "maintenance";
            }
            ServerStatusThread.lastCheckTime.set(0L);
            return null;
        }
    }

}
