/*
 * Wraps the app's calls to a remote HTTP service. Each static method builds a flat list of
 * alternating parameter names and values, sends it through HttpHelper as a POST or as a request
 * with a timeout, and passes the reply text to XmlResponseParser with a numeric kind that selects
 * how the reply is parsed. The sign-in methods decode user and domain ids from the reply into
 * InvidyoApplication's static fields, and syncDomainInformation later reads those fields to
 * identify the user to Segment analytics. Some reads first wait briefly on the caller's taskLock
 * semaphore. A nested socket factory narrows TLS cipher suites, and small helpers format durations
 * and temperatures.
 */
package app.api;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;


import com.segment.analytics.Analytics;
import com.segment.analytics.Traits;

import app.model.CribMark;
import app.model.Episode;
import app.model.MediaSource;
import app.model.Session;
import app.model.SessionRecord;
import app.model.SyncSettings;
import app.model.TimeSlot;
import app.model.Video;
import app.model.WeatherReport;

import app.auth.SignInActivity;

import app.detection.DetectionTypes;
import app.http.HttpHelper;
import app.http.XmlResponseParser;
import util.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.AccountActivity;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class InvidyoApi {

    /**
     * Wraps another SSLSocketFactory and enables only the cipherSuites list on every socket it
     * creates. With a null list, sockets keep the delegate's defaults. Both fields are public and
     * mutable, so a change to them affects only sockets created afterwards.
     */
    public static final class CipherSuiteSocketFactory extends SSLSocketFactory {
        public SSLSocketFactory delegate = null;
        public String[] cipherSuites = null;

        public CipherSuiteSocketFactory(SSLSocketFactory delegate, String[] cipherSuites) {
            this.delegate = delegate;
            this.cipherSuites = cipherSuites;
        }

        /**
         * Null inputs and non-SSL sockets are left untouched. For an SSLSocket, the listed suites
         * replace the enabled set, so every name in the list must be one the socket supports or
         * setEnabledCipherSuites throws IllegalArgumentException. getTlsSocketFactory keeps that
         * rule by drawing the list from the context's supported parameters.
         */
        public final void applyCipherSuites(Socket socket) {
            String[] cipherSuites = this.cipherSuites;
            if (cipherSuites == null || socket == null || !(socket instanceof SSLSocket)) {
                return;
            }
            ((SSLSocket) socket).setEnabledCipherSuites(cipherSuites);
        }

        @Override
        public final Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            Socket socket = this.delegate.createSocket(s, host, port, autoClose);
            applyCipherSuites(socket);
            return socket;
        }

        @Override
        public final String[] getDefaultCipherSuites() {
            return this.delegate.getDefaultCipherSuites();
        }

        @Override
        public final String[] getSupportedCipherSuites() {
            String[] cipherSuites = this.cipherSuites;
            if (cipherSuites == null) {
                return this.delegate.getSupportedCipherSuites();
            }
            return cipherSuites;
        }

        @Override
        public final Socket createSocket(String host, int port) throws IOException {
            Socket socket = this.delegate.createSocket(host, port);
            applyCipherSuites(socket);
            return socket;
        }

        @Override
        public final Socket createSocket(InetAddress host, int port) throws IOException {
            Socket socket = this.delegate.createSocket(host, port);
            applyCipherSuites(socket);
            return socket;
        }

        @Override
        public final Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            Socket socket = this.delegate.createSocket(host, port, localHost, localPort);
            applyCipherSuites(socket);
            return socket;
        }

        @Override
        public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            Socket socket = this.delegate.createSocket(address, port, localAddress, localPort);
            applyCipherSuites(socket);
            return socket;
        }
    }

    /**
     * getCryAnalysis sends these through String.valueOf, so each constant's name is the value the
     * server receives. For example, CRY goes out as "CRY", and renaming a constant changes the
     * request.
     */
    public enum EventType {
        FACE,
        MOTION,
        FOREGROUND_MOTION,
        AUDIO_PEAK,
        SENSOR_CHANGE,
        ILLUMINATION_CHANGE,
        GLOBAL_MOTION,
        TEMPERATURE,
        HUMIDITY,
        AIR_QUALITY,
        SMILE,
        CRY,
        AUDIO_IMPULSE,
        COUGHING
    }

    /**
     * Filled lazily by getTlsSocketFactory and reused by every later call. It stays null while
     * building fails, so the next call tries again.
     */
    public static CipherSuiteSocketFactory cachedSocketFactory;
    // Cipher suites whose names contain any of these markers are left out.
    public static final String[] weakCipherMarkers = {"_DHE_", "_DH_"};

    /**
     * Requests the last 24 hours of activity for one camera serial rather than the whole domain,
     * with a summary count of two. eventTypes are joined with commas, so [FACE, CRY] becomes
     * "FACE,CRY". ts is unboxed and must not be null. Returns null when there is no reply,
     * otherwise whatever parser kind 47 yields.
     */
    public static ArrayList getRecentActivity(String serial, ArrayList eventTypes, Long ts, String timeZone, String locale, WatchCameraActivity context) {
        ArrayList<String> parameters = new ArrayList<>(10);
        parameters.add("serial");
        parameters.add(serial);
        parameters.add("eventtype");
        parameters.add(TextUtils.join(",", eventTypes));
        parameters.add("recent_hrs");
        parameters.add(Integer.toString(24));
        parameters.add("whole_domain");
        parameters.add(Boolean.toString(false));
        parameters.add("summary_cnt");
        parameters.add(Integer.toString(2));
        parameters.add("ts");
        parameters.add(Long.toString(ts.longValue()));
        parameters.add("tz");
        parameters.add(timeZone);
        parameters.add("locale");
        parameters.add(locale);
        parameters.add("target");
        parameters.add("mobile");
        String response = HttpHelper.sendRequest(context, "https://service.example/vms/mobile/recentActivity", null, null, 10, null, parameters.toArray(new String[parameters.size()]));
        if (response == null) {
            return null;
        }
        return XmlResponseParser.parseResponse(47, response, context);
    }

    /**
     * Fetches one memory by id through the memory endpoint's get_list action and returns the first
     * parsed Episode. Returns null for no reply or a null or empty parse. A null mem_id is sent as
     * the text "null" by String.valueOf.
     */
    public static Episode getMemory(Long mem_id, BaseActivity context) {
        ArrayList<String> parameters = new ArrayList<>();
        parameters.add("action");
        parameters.add("get_list");
        parameters.add("id");
        parameters.add(String.valueOf(mem_id));
        String response = HttpHelper.sendPost(context, "https://service.example/vms/mobile/memory", null, null, parameters.toArray(new String[parameters.size()]));
        if (response == null) {
            return null;
        }
        ArrayList items = XmlResponseParser.parseResponse(39, response, context);
        if (items == null || items.size() == 0) {
            return null;
        }
        return (Episode) items.get(0);
    }

    /**
     * Turns an integer billing response code into its constant name. Codes from -3 through 8 have
     * names, and any other value yields "UNKNOWN", so the method never returns null.
     */
    public static String getBillingErrorName(int errorCode) {
        switch (errorCode) {
            case -3:
                return "SERVICE_TIMEOUT";
            case -2:
                return "FEATURE_NOT_SUPPORTED";
            case -1:
                return "SERVICE_DISCONNECTED";
            case 0:
                return "OK";
            case 1:
                return "USER_CANCELED";
            case 2:
                return "SERVICE_UNAVAILABLE";
            case 3:
                return "BILLING_UNAVAILABLE";
            case 4:
                return "ITEM_UNAVAILABLE";
            case 5:
                return "DEVELOPER_ERROR";
            case 6:
                return "ERROR";
            case 7:
                return "ITEM_ALREADY_OWNED";
            case 8:
                return "ITEM_NOT_OWNED";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Lists labeled persons, or returns an empty list when no reply arrives. Every parsed item is
     * treated as a Video and gets its startTime overwritten with its own id.
     */
    public static ArrayList getLabeledPersons(BaseActivity context) {
        String response = HttpHelper.sendPost(context, "https://service.example/vms/mobile/labeledpersonlist", null, null);
        if (response == null) {
            return new ArrayList();
        }
        ArrayList result = XmlResponseParser.parseResponse(18, response, context);
        for (Video item : (ArrayList<Video>) result) {
            item.startTime = item.id;
        }
        return result;
    }

    /**
     * The name argument becomes the "action" value and newPersonId becomes "personname". A null id
     * or newPersonId is sent as an empty string. The leid pair is sent only for a non-null list,
     * so an empty list still sends leid with an empty value, while null leaves it out. Returns
     * HttpHelper's reply text unparsed.
     */
    public static String labelPerson(Long id, String name, String newPersonId, ArrayList leIdList, BaseActivity context) {
        String leIds = "";
        if (leIdList != null) {
            int count = leIdList.size();
            StringBuilder sb = new StringBuilder(10);
            // Joins the ids with commas and no trailing comma, so [12, 40, 7] gives "12,40,7" and
            // a one-element list gives "12". Each element must be a Long or the cast throws
            // ClassCastException.
            for (int i = 0; i < count; i++) {
                sb.append(Long.toString(((Long) leIdList.get(i)).longValue()));
                if (i != count - 1) {
                    sb.append(',');
                }
            }
            leIds = sb.toString();
        }
        ArrayList<String> parameters = new ArrayList<>(8);
        parameters.add("action");
        parameters.add(name);
        parameters.add("personid");
        parameters.add(id == null ? "" : Long.toString(id.longValue()));
        parameters.add("personname");
        parameters.add(newPersonId == null ? "" : newPersonId);
        if (leIdList != null) {
            parameters.add("leid");
            parameters.add(leIds);
        }
        String response = HttpHelper.sendPost(context, "https://service.example/vms/mobile/labelperson", null, null, parameters.toArray(new String[parameters.size()]));
        return response;
    }

    /**
     * Same request as labelPerson, but with the action passed explicitly and an extra
     * showOnSmileView flag sent as "true" or "false". The leid joining and the null handling are
     * identical to labelPerson.
     */
    public static String labelPersonShowOnSmile(String action, Long personId, String newPersonId, ArrayList leIdList, boolean showOnSmileView, BaseActivity context) {
        String leIds = "";
        if (leIdList != null) {
            int count = leIdList.size();
            StringBuilder sb = new StringBuilder(10);
            for (int i = 0; i < count; i++) {
                sb.append(Long.toString(((Long) leIdList.get(i)).longValue()));
                if (i != count - 1) {
                    sb.append(',');
                }
            }
            leIds = sb.toString();
        }
        ArrayList<String> parameters = new ArrayList<>(8);
        parameters.add("action");
        parameters.add(action);
        parameters.add("personid");
        parameters.add(personId == null ? "" : Long.toString(personId.longValue()));
        parameters.add("personname");
        parameters.add(newPersonId == null ? "" : newPersonId);
        if (leIdList != null) {
            parameters.add("leid");
            parameters.add(leIds);
        }
        parameters.add("showOnSmileView");
        if (showOnSmileView) {
            parameters.add("true");
        } else {
            parameters.add("false");
        }
        String response = HttpHelper.sendPost(context, "https://service.example/vms/mobile/labelperson", null, null, parameters.toArray(new String[parameters.size()]));
        return response;
    }

    /**
     * Builds the TLS socket factory once and caches it. Below API 23 it asks for a generic "TLS"
     * context, and from 23 up for "TLSv1.2". The context is initialised with default key and trust
     * managers. Any exception returns null without caching, so callers must handle null and the
     * next call retries.
     */
    public static CipherSuiteSocketFactory getTlsSocketFactory() {
        if (cachedSocketFactory != null) {
            return cachedSocketFactory;
        }
        try {
            String protocol = Build.VERSION.SDK_INT < 23 ? "TLS" : "TLSv1.2";
            SSLContext sc = SSLContext.getInstance(protocol);
            sc.init(null, null, new SecureRandom());
            SSLParameters params = sc.getSupportedSSLParameters();
            ArrayList<String> cipherList = new ArrayList<>();
            // Keeps each supported suite whose name contains none of weakCipherMarkers, and
            // preserves the supported order. The scan stops at the first matching marker.
            // "TLS_DHE_RSA_WITH_AES_128_GCM_SHA256" is dropped because it contains "_DHE_".
            // "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256" is kept, because in "_ECDHE_" a C, not an
            // underscore, precedes the D.
            for (String cipher : params.getCipherSuites()) {
                boolean excluded = false;
                if (weakCipherMarkers != null) {
                    int i = 0;
                    while (true) {
                        if (i >= weakCipherMarkers.length) {
                            break;
                        }
                        if (cipher.indexOf(weakCipherMarkers[i]) < 0) {
                            i++;
                        } else {
                            excluded = true;
                            break;
                        }
                    }
                }
                if (!excluded) {
                    cipherList.add(cipher);
                }
            }
            // The filtered names are copied into an array sized exactly to the kept count, so the
            // factory receives no null slots.
            String[] cipherSuites = new String[cipherList.size()];
            cipherList.toArray(cipherSuites);
            cachedSocketFactory = new CipherSuiteSocketFactory(sc.getSocketFactory(), cipherSuites);
            return cachedSocketFactory;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Signs in and returns a status word. It returns "" for no reply or an empty reply, "success"
     * after the ids are stored, "unverified" for code -16, "failure" for -3 and
     * "failure_without_code" for any other answer. The request goes out with a null context, and
     * the caller is used only by the parser. The device field joins the phone model and OS release
     * with a comma.
     */
    public static String login(String username, String password, BaseActivity caller) {
        ArrayList<String> parameters = new ArrayList<>(10);
        parameters.add("uname");
        parameters.add(username);
        parameters.add("pass");
        parameters.add(password);
        parameters.add("device");
        parameters.add(Build.MODEL + ", " + Build.VERSION.RELEASE);
        String response = HttpHelper.sendPost(null, "https://service.example/vms/mobile/login", null, null, parameters.toArray(new String[parameters.size()]));
        if (response == null) {
            return "";
        }
        if (!response.isEmpty()) {
            ArrayList result = XmlResponseParser.parseResponse(7, response, caller);
            // On success, the parsed list holds the status at index 0, the encoded user id at
            // index 2 and, optionally, the encoded domain id at index 3.
            if (result != null && result.size() > 0 && result.get(0) != null && ((String) result.get(0)).equals("success")) {
                // Ids arrive Base64 encoded, multiplied by 61 and followed by 8 extra characters.
                byte[] data = Base64.decode((String) result.get(2), 0);
                try {
                    String text2 = new String(data, "UTF-8");
                    // Worked example: a decoded text of "1220012345678" loses its last 8
                    // characters to give "12200", and 12200 / 61 gives user id 200. Integer
                    // division drops any remainder. Only the encoding exception is caught here, so
                    // a non-numeric prefix throws NumberFormatException out of login.
                    Long userId2 = Long.parseLong(text2.substring(0, text2.length() - 8)) / 61L;
                    InvidyoApplication.userId = String.valueOf(userId2);
                } catch (UnsupportedEncodingException e) {
                }
                // The domain id is decoded the same way, but only when index 3 exists and is
                // neither blank nor "0". Otherwise InvidyoApplication.domainId keeps whatever
                // value it held before.
                if (result.size() > 3 && result.get(3) != null && !((String) result.get(3)).trim().equals("") && !((String) result.get(3)).trim().equals("0")) {
                    byte[] data2 = Base64.decode((String) result.get(3), 0);
                    try {
                        String text22 = new String(data2, "UTF-8");
                        Long domainId2 = Long.parseLong(text22.substring(0, text22.length() - 8)) / 61L;
                        InvidyoApplication.domainId = String.valueOf(domainId2);
                    } catch (UnsupportedEncodingException e3) {
                    }
                }
                return "success";
            }
            if (result != null && result.size() > 0 && result.get(0) != null && ((String) result.get(0)).equals("-16")) {
                return "unverified";
            }
            if (result != null && result.size() > 0 && result.get(0) != null && ((String) result.get(0)).equals("-3")) {
                return "failure";
            }
            return "failure_without_code";
        }
        return "";
    }

    /**
     * Social sign-in uses the same login endpoint with empty credentials plus the platform name
     * and a one-time code. Unlike login, the reply goes straight to the parser even when null.
     * There is also an extra "notObtained" result for code -17. On success the user id starts at
     * 0, so if the encoding exception fires, "0" is stored.
     */
    public static String loginWithSocial(String oneTimeCode, String socialPlatform, BaseActivity caller) {
        ArrayList<String> parameters = new ArrayList<>(10);
        parameters.add("uname");
        parameters.add("");
        parameters.add("pass");
        parameters.add("");
        parameters.add("device");
        parameters.add(Build.MODEL + ", " + Build.VERSION.RELEASE);
        parameters.add("socialPlatform");
        parameters.add(socialPlatform);
        parameters.add("oneTimeCode");
        parameters.add(oneTimeCode);
        parameters.add("appname");
        parameters.add("Cribview");
        ArrayList result = XmlResponseParser.parseResponse(7, HttpHelper.sendPost(null, "https://service.example/vms/mobile/login", null, null, parameters.toArray(new String[parameters.size()])), caller);
        // The negated success test sends every non-success answer, including a null parse, into
        // the status-code checks below, which fall through to "failure_without_code".
        if (result == null || result.size() <= 0 || result.get(0) == null || !((String) result.get(0)).equals("success")) {
            if (result != null && result.size() > 0 && result.get(0) != null && ((String) result.get(0)).equals("-16")) {
                return "unverified";
            }
            if (result != null && result.size() > 0 && result.get(0) != null && ((String) result.get(0)).equals("-17")) {
                return "notObtained";
            }
            if (result != null && result.size() > 0 && result.get(0) != null && ((String) result.get(0)).equals("-3")) {
                return "failure";
            }
            return "failure_without_code";
        }
        byte[] data = Base64.decode((String) result.get(2), 0);
        Long userId2 = 0L;
        try {
            String text2 = new String(data, "UTF-8");
            userId2 = Long.parseLong(text2.substring(0, text2.length() - 8)) / 61L;
        } catch (UnsupportedEncodingException e) {
        }
        InvidyoApplication.userId = String.valueOf(userId2);
        if (result.size() > 3 && result.get(3) != null && !((String) result.get(3)).trim().equals("") && !((String) result.get(3)).trim().equals("0")) {
            byte[] data2 = Base64.decode((String) result.get(3), 0);
            try {
                String text22 = new String(data2, "UTF-8");
                Long domainId2 = Long.parseLong(text22.substring(0, text22.length() - 8)) / 61L;
                InvidyoApplication.domainId = String.valueOf(domainId2);
            } catch (UnsupportedEncodingException e3) {
            }
        }
        return "success";
    }

    /**
     * Creates an account through a social platform, with blank name, surname, email and password
     * fields. Status handling matches loginWithSocial without the -17 case. On success it stores
     * the user and domain ids, and returns the decoded user id as text (for example "200") instead
     * of "success".
     */
    public static String signUp(String oneTimeCode, String lang, String socialPlatform, SignInActivity caller) {
        ArrayList<String> parameters = new ArrayList<>(14);
        parameters.add("name");
        parameters.add("");
        parameters.add("surname");
        parameters.add("");
        parameters.add("email");
        parameters.add("");
        parameters.add("pass");
        parameters.add("");
        parameters.add("lang");
        parameters.add(lang);
        parameters.add("socialPlatform");
        parameters.add(socialPlatform);
        parameters.add("oneTimeCode");
        parameters.add(oneTimeCode);
        parameters.add("appname");
        parameters.add("Cribview");
        ArrayList result = XmlResponseParser.parseResponse(7, HttpHelper.sendPost(caller, "https://service.example/vms/mobile/signup", null, null, parameters.toArray(new String[parameters.size()])), caller);
        if (result == null || result.size() <= 0 || result.get(0) == null || !((String) result.get(0)).equals("success")) {
            if (result != null && result.size() > 0 && result.get(0) != null && ((String) result.get(0)).equals("-16")) {
                return "unverified";
            }
            if (result != null && result.size() > 0 && result.get(0) != null && ((String) result.get(0)).equals("-3")) {
                return "failure";
            }
            return "failure_without_code";
        }
        byte[] data = Base64.decode((String) result.get(2), 0);
        Long userId = 0L;
        try {
            String text2 = new String(data, "UTF-8");
            userId = Long.parseLong(text2.substring(0, text2.length() - 8)) / 61L;
            InvidyoApplication.userId = String.valueOf(userId);
        } catch (UnsupportedEncodingException e) {
        }
        if (result.size() > 3 && result.get(3) != null && !((String) result.get(3)).trim().equals("") && !((String) result.get(3)).trim().equals("0")) {
            byte[] data2 = Base64.decode((String) result.get(3), 0);
            try {
                String text22 = new String(data2, "UTF-8");
                Long domainId2 = Long.parseLong(text22.substring(0, text22.length() - 8)) / 61L;
                InvidyoApplication.domainId = String.valueOf(domainId2);
            } catch (UnsupportedEncodingException e3) {
            }
        }
        return String.valueOf(userId);
    }

    /**
     * Logs out, adding regId only when a non-blank push registration id is given. Returns false
     * when no reply arrives, and otherwise true exactly when parser kind 11 puts "success" first.
     */
    public static boolean logout(String gcmRegistrationId, BaseActivity caller) {
        String response;
        if (gcmRegistrationId == null || gcmRegistrationId.trim().equalsIgnoreCase("")) {
            response = HttpHelper.sendPost(caller, "https://service.example/vms/mobile/logout", null, null);
        } else {
            response = HttpHelper.sendPost(caller, "https://service.example/vms/mobile/logout", null, null, "regId", gcmRegistrationId);
        }
        if (response == null) {
            return false;
        }
        ArrayList result = XmlResponseParser.parseResponse(11, response, caller);
        String statusCode = (String) result.get(0);
        return statusCode.equals("success");
    }

    /**
     * Registers a push token together with the device model, fixed flags and, when the package
     * lookup succeeds, the installed version name. If the lookup throws NameNotFoundException, the
     * appversion pair is simply left out. Returns true only when the first parsed item equals
     * "success".
     */
    public static boolean registerPushToken(String regId, BaseActivity context) {
        ArrayList<String> parameters = new ArrayList<>(8);
        parameters.add("regId");
        parameters.add(regId);
        parameters.add("firebase");
        parameters.add("true");
        parameters.add("device");
        parameters.add(Build.MODEL + ", " + Build.VERSION.RELEASE);
        parameters.add("type");
        parameters.add("ANDROID");
        parameters.add("appname");
        parameters.add("Cribview");
        parameters.add("notificationtypesenabled");
        parameters.add("true");
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            parameters.add("appversion");
            parameters.add(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String response = HttpHelper.sendRequest(context, "https://service.example/vms/mobile/register", null, null, 10, null, parameters.toArray(new String[parameters.size()]));
        if (response == null) {
            return false;
        }
        ArrayList result = XmlResponseParser.parseResponse(0, response, context);
        return result != null && result.size() > 0 && "success".equals(result.get(0));
    }

    /**
     * Pulls domain information and pushes it to Segment analytics as user traits and group traits.
     * Every failure, including no reply or a null parse, is swallowed, so in that case the method
     * does nothing. lastTraitsSync and the three tag senders run only after identify has been
     * called.
     */
    public static void syncDomainInformation(BaseActivity context) {
        try {
            ArrayList infos = XmlResponseParser.parseResponse(35, HttpHelper.sendPost(context, "https://service.example/vms/mobile/domaininformation", null, null), context);
            if (infos != null && infos.size() > 0) {
                // A synced push registration id, when present and non-blank, is attached to the
                // analytics context as the device token before identify runs.
                String deviceToken = PreferenceManager.getDefaultSharedPreferences(InvidyoApplication.instance).getString("registration_id_synced", "");
                if (!"".equals(deviceToken.trim())) {
                    Analytics.with(InvidyoApplication.instance).getAnalyticsContext().putDeviceToken(deviceToken);
                }
                Traits traits = new Traits();
                Traits groupTraits = new Traits();
                // Each entry is a two-element key/value string array. Keys ending in "Ts" carry
                // millisecond values turned into Date objects; for example, ["firstSetupTs",
                // "1000"] becomes new Date(1000) and also sets InvidyoApplication.firstSetupTs to
                // 1000. A non-numeric Ts value throws from Long.valueOf and ends the whole sync
                // through the outer catch.
                for (String[] entry : (ArrayList<String[]>) infos) {
                    if (entry[0].endsWith("Ts")) {
                        traits.putValue(entry[0], new Date(Long.valueOf(entry[1]).longValue()));
                        groupTraits.putValue(entry[0], new Date(Long.valueOf(entry[1]).longValue()));
                        try {
                            if (entry[0].equals("firstSetupTs")) {
                                InvidyoApplication.firstSetupTs = Long.valueOf(entry[1]);
                            }
                        } catch (Exception e) {
                        }
                        continue;
                    }
                    // Keys not ending in "Ts" go into both trait sets as plain strings. A repeated
                    // key overwrites the earlier value.
                    traits.putValue(entry[0], entry[1]);
                    groupTraits.putValue(entry[0], entry[1]);
                }
                // The signed-in domain id is added only when it is non-blank and the server sent
                // no domainId key, so a server-sent domainId takes precedence.
                String currentDomainId = InvidyoApplication.domainId;
                String groupId = currentDomainId != null && currentDomainId.length() > 0 ? InvidyoApplication.domainId : null;
                if (groupId != null && !"".equals(groupId.trim()) && !traits.containsKey("domainId")) {
                    traits.putValue("domainId", groupId);
                    groupTraits.putValue("domainId", groupId);
                }
                // The two audio preferences go into the user traits only, not the group traits.
                // Their defaults are true for background audio and false for muted.
                traits.putValue("playAudioInBackground", PreferenceManager.getDefaultSharedPreferences(InvidyoApplication.instance).getBoolean("playAudioInBackground", true));
                traits.putValue("liveAudioMuted", PreferenceManager.getDefaultSharedPreferences(InvidyoApplication.instance).getBoolean("liveAudioMuted", false));
                String currentUserId = InvidyoApplication.userId;
                String analyticsUserId = currentUserId != null && currentUserId.length() > 0 ? InvidyoApplication.userId : null;
                // With a non-blank user id, the stored username is set as the email trait and
                // identify uses that id. Without one, the traits are sent to identify without a
                // user id.
                if (analyticsUserId != null && !"".equals(analyticsUserId.trim())) {
                    traits.putEmail(InvidyoApplication.getUsername());
                    Analytics.with(context).identify(analyticsUserId, traits, null);
                } else {
                    Analytics.with(context).identify(traits);
                }
                // The group call happens only when the group traits hold domainId, whether it came
                // from the server or from the local domain id.
                if (groupTraits.containsKey("domainId")) {
                    InvidyoApplication.analytics.group(groupId, groupTraits);
                }
                // The sync time is recorded first, and then the same raw info list is forwarded to
                // the activity's analytics tags and to the static user and subscription tag
                // senders, in that order.
                InvidyoApplication.lastTraitsSync = System.currentTimeMillis();
                context.sendAnalyticsTags(infos);
                BaseActivity.sendUserTags(infos);
                BaseActivity.sendSubscriptionTags(infos);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Synchronized, so concurrent sign-in checks run one at a time. It first asks the server
     * whether the session is still valid, retrying once after two seconds if no reply arrives; two
     * missing replies give "connection failed". Any non-empty reply other than "false" counts as
     * signed in and refreshes the subscription with false. Otherwise it falls back to password or
     * social sign-in, and socialPlatform and username must both be non-null.
     */
    public static synchronized String ensureLoggedIn(String username, String password, String socialPlatform, String oneTimeCode, SignInActivity caller) {
        String response = HttpHelper.sendPost(null, "https://service.example/vms/seam/resource/isloggedin2", null, null);
        if (response == null) {
            try {
                Thread.sleep(2000L);
            } catch (InterruptedException ex) {
            }
            response = HttpHelper.sendPost(null, "https://service.example/vms/seam/resource/isloggedin2", null, null);
            if (response == null) {
                return "connection failed";
            }
        }
        if (!response.isEmpty() && !"false".equals(response)) {
            caller.refreshSubscription(false);
            return "success";
        }
        // The password path runs only when no social platform is set and a username exists. Since
        // login's other words are listed here, "refresh" is returned for login's empty-string
        // result, which means no reply or an empty reply.
        if (socialPlatform.isEmpty() && !username.isEmpty()) {
            String result = login(username, password, caller);
            if (result.equals("success")) {
                caller.refreshSubscription(true);
                return result;
            }
            if (!"unverified".equals(result) && !"failure".equals(result) && !"failure_without_code".equals(result)) {
                return "refresh";
            }
            return result;
        }
        // Without a one-time code, the interactive sign-in is started ("google" or, for any other
        // platform, Facebook) and "waitForAsync" tells the caller to wait. With a code, the
        // results are handled as follows: "notObtained" clears the session and yields "refresh";
        // "failure" or "failure_without_code" restart the interactive flow; "unverified" is
        // returned unchanged.
        if (!socialPlatform.isEmpty()) {
            if (oneTimeCode == null || oneTimeCode.isEmpty()) {
                if (socialPlatform.equals("google")) {
                    caller.startGoogleSignIn();
                } else {
                    caller.startFacebookLogin();
                }
                return "waitForAsync";
            }
            String result2 = loginWithSocial(oneTimeCode, socialPlatform, caller);
            if (result2.equals("success")) {
                caller.refreshSubscription(true);
                return result2;
            }
            if (!"unverified".equals(result2) && !"failure".equals(result2) && !"failure_without_code".equals(result2)) {
                InvidyoApplication.clearSession(null);
                return "refresh";
            }
            if (result2.equals("failure") || result2.equals("failure_without_code")) {
                if (socialPlatform.equals("google")) {
                    caller.startGoogleSignIn();
                } else {
                    caller.startFacebookLogin();
                }
                return "waitForAsync";
            }
            return result2;
        }
        // Reached only when both the social platform and the username are empty.
        return "failure";
    }

    /**
     * Any exception becomes an empty list. A null parse, however, is returned as it is.
     */
    public static ArrayList getSubscriptions(SignInActivity caller) {
        try {
            return XmlResponseParser.parseResponse(42, HttpHelper.sendRequest(caller, "https://service.example/vms/mobile/subsinfo", null, null, 10, null, new String[0]), caller);
        } catch (Exception ex) {
            return new ArrayList();
        }
    }

    /**
     * Waits up to three seconds for a permit on caller.taskLock and gives it back at once, so the
     * request is held back while another task owns the lock but never for longer. It proceeds
     * anyway on timeout or interrupt. It then fetches the profile with timezones listed and
     * returns the first item parsed by kind 26.
     */
    public static WeatherReport getProfile(SignInActivity caller) {
        if (caller != null) {
            Semaphore s = caller.taskLock;
            try {
                if (s.tryAcquire(3L, TimeUnit.SECONDS)) {
                    s.release();
                }
            } catch (InterruptedException e) {
            }
        }
        String[] parameters = {"action", "get", "printTimezones", "true"};
        return (WeatherReport) XmlResponseParser.parseResponse(26, HttpHelper.sendRequest(caller, "https://service.example/vms/mobile/profile", null, null, 10, null, parameters), caller).get(0);
    }

    /**
     * Constructs a SetupStatusTask for the token and email and calls its execute method; no result
     * is read here.
     */
    public static void executeAsyncTask(String n_token, String email, BaseActivity context) {
        new SetupStatusTask(n_token, email, context).execute();
    }

    /**
     * Lists the detection rules for one serial with float values requested. No reply gives an
     * empty list rather than null.
     */
    public static ArrayList getDetectionRules(String serial, BaseActivity context) {
        ArrayList<String> parameters = new ArrayList<>();
        parameters.add("action");
        parameters.add("list");
        parameters.add("serial");
        parameters.add(serial);
        parameters.add("returnFloat");
        parameters.add("true");
        String response = HttpHelper.sendPost(context, "https://service.example/vms/mobile/detectionEventRuleSettings", null, null, parameters.toArray(new String[parameters.size()]));
        if (response == null) {
            return new ArrayList();
        }
        return XmlResponseParser.parseResponse(22, response, context);
    }

    /**
     * Updates the notification types for one rule; id must be non-null. Any failure, including no
     * reply, a null parse, an empty list or a non-string first item, is reported as "failure".
     * Otherwise it returns the first parsed status.
     */
    public static String updateAdvancedNotificationSettings(Long id, String notificationTypes, String serial, BaseActivity context) {
        ArrayList<String> parameters = new ArrayList<>();
        parameters.add("action");
        parameters.add("update");
        parameters.add("id");
        parameters.add(id.toString());
        parameters.add("value");
        parameters.add("true");
        parameters.add("notificationtypes");
        parameters.add(notificationTypes);
        parameters.add("serial");
        parameters.add(serial);
        parameters.add("disMode");
        parameters.add("true");
        String response = HttpHelper.sendPost(context, "https://service.example/vms/mobile/advancedNotificationSettingsAction", null, null, parameters.toArray(new String[parameters.size()]));
        try {
            return (String) XmlResponseParser.parseResponse(0, response, context).get(0);
        } catch (Exception e) {
            return "failure";
        }
    }

    /**
     * The int type is turned into its key by DetectionTypes.toKey. Min and max are added only when
     * non-null, so a null minValue with maxValue 30.5 sends only maxValue "30.5". Returns parser
     * kind 0's list unchanged.
     */
    public static ArrayList updateDetectionRule(String serial, int type, Float minValue, Float maxValue, BaseActivity context) {
        ArrayList<String> parameters = new ArrayList<>();
        parameters.add("action");
        parameters.add("update");
        parameters.add("serial");
        parameters.add(serial);
        parameters.add("type");
        parameters.add(DetectionTypes.toKey(type));
        if (minValue != null) {
            try {
                parameters.add("minValue");
                parameters.add(String.valueOf(minValue));
            } catch (Exception e) {
            }
        }
        if (maxValue != null) {
            try {
                parameters.add("maxValue");
                parameters.add(String.valueOf(maxValue));
            } catch (Exception e) {
            }
        }
        return XmlResponseParser.parseResponse(0, HttpHelper.sendPost(context, "https://service.example/vms/mobile/detectionEventRuleSettings", null, null, parameters.toArray(new String[parameters.size()])), context);
    }

    /**
     * Lists the domain's children, returning null when no reply arrives, otherwise the kind 46
     * parse.
     */
    public static ArrayList getDomainChildren(BaseActivity context) {
        ArrayList<String> parameters = new ArrayList<>(10);
        parameters.add("action");
        parameters.add("list");
        String response = HttpHelper.sendRequest(context, "https://service.example/vms/mobile/domainChild", null, null, 10, null, parameters.toArray(new String[parameters.size()]));
        if (response == null) {
            return null;
        }
        ArrayList children = XmlResponseParser.parseResponse(46, response, context);
        return children;
    }

    /**
     * Asks for a download of a recording by id and type, and returns the first item parsed by kind
     * 24. It returns null when the parse fails, is null or is empty.
     */
    public static String downloadVideo(String id, String type, WatchCameraActivity context) {
        String url = HttpHelper.sendPost(context, "https://service.example/vms/mobile/video", null, null, "action", "download", "type", type, "id", id);
        try {
            ArrayList parsed = XmlResponseParser.parseResponse(24, url, context);
            return (String) parsed.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the crib setting, sending streamid only when non-null. Returns null for no reply, an
     * empty reply, or a null or empty parse. On success it also stores a fresh CribMark on
     * context, replacing any earlier one, and returns the first parsed item.
     */
    public static String getCrib(Long streamId, WatchCameraActivity context) {
        ArrayList<String> parameters = new ArrayList<>();
        parameters.add("action");
        parameters.add("get_crib");
        if (streamId != null) {
            parameters.add("streamid");
            parameters.add(String.valueOf(streamId));
        }
        String profileResponse = HttpHelper.sendRequest(context, "https://service.example/vms/mobile/autoSleepInfo", null, null, 10, null, parameters.toArray(new String[parameters.size()]));
        if (profileResponse == null || "".equals(profileResponse)) {
            return null;
        }
        ArrayList infos = XmlResponseParser.parseResponse(44, profileResponse, context);
        if (infos != null && infos.size() != 0) {
            // After the cells come the marked image's name and whether it showed no motion.
            CribMark cribMark = new CribMark();
            cribMark.imageName = infos.size() > 1 ? (String) infos.get(1) : null;
            cribMark.isClear = infos.size() > 2 && "true".equals(infos.get(2));
            context.cribMark = cribMark;
            return (String) infos.get(0);
        }
        return null;
    }

    /**
     * Creates a sleep log from the Session, sending each field only when non-null. The mapping is:
     * marker to streamid, resolveStart() to prepStart, endTime to sleepStart, finishTime to wake,
     * pauseTime to personid, label to notes and active to sleepSensActive. resolveStart() is
     * called twice, for the test and for the value. Returns the single parsed item, or "failure"
     * when the parse is null or does not hold exactly one item.
     */
    public static String createSleepLog(BaseActivity context, Session richSession) {
        ArrayList<String> parameters = new ArrayList<>();
        parameters.add("action");
        parameters.add("create");
        if (richSession.marker != null) {
            parameters.add("streamid");
            parameters.add(String.valueOf(richSession.marker));
        }
        if (richSession.resolveStart() != null) {
            parameters.add("prepStart");
            parameters.add(String.valueOf(richSession.resolveStart()));
        }
        if (richSession.getEndTime() != null) {
            parameters.add("sleepStart");
            parameters.add(String.valueOf(richSession.getEndTime()));
        }
        if (richSession.getFinishTime() != null) {
            parameters.add("wake");
            parameters.add(String.valueOf(richSession.getFinishTime()));
        }
        if (richSession.pauseTime != null) {
            parameters.add("personid");
            parameters.add(String.valueOf(richSession.pauseTime));
        }
        if (richSession.label != null) {
            parameters.add("notes");
            parameters.add(String.valueOf(richSession.label));
        }
        if (richSession.active != null) {
            parameters.add("sleepSensActive");
            parameters.add(String.valueOf(richSession.active));
        }
        ArrayList results = XmlResponseParser.parseResponse(0, HttpHelper.sendPost(context, "https://service.example/vms/mobile/sleepLog", null, null, parameters.toArray(new String[parameters.size()])), context);
        if (results != null && results.size() == 1) {
            return (String) results.get(0);
        }
        return "failure";
    }

    /**
     * Same field mapping as createSleepLog, keyed by createdAt as the log id. When createdAt is
     * null, nothing is sent and "failure" is returned.
     */
    public static String updateSleepLog(BaseActivity context, Session richSession) {
        if (richSession.createdAt == null) {
            return "failure";
        }
        ArrayList<String> parameters = new ArrayList<>();
        parameters.add("action");
        parameters.add("update");
        parameters.add("id");
        parameters.add(richSession.createdAt.toString());
        if (richSession.marker != null) {
            parameters.add("streamid");
            parameters.add(String.valueOf(richSession.marker));
        }
        if (richSession.resolveStart() != null) {
            parameters.add("prepStart");
            parameters.add(String.valueOf(richSession.resolveStart()));
        }
        if (richSession.getEndTime() != null) {
            parameters.add("sleepStart");
            parameters.add(String.valueOf(richSession.getEndTime()));
        }
        if (richSession.getFinishTime() != null) {
            parameters.add("wake");
            parameters.add(String.valueOf(richSession.getFinishTime()));
        }
        if (richSession.pauseTime != null) {
            parameters.add("personid");
            parameters.add(String.valueOf(richSession.pauseTime));
        }
        if (richSession.label != null) {
            parameters.add("notes");
            parameters.add(String.valueOf(richSession.label));
        }
        if (richSession.active != null) {
            parameters.add("sleepSensActive");
            parameters.add(String.valueOf(richSession.active));
        }
        ArrayList results = XmlResponseParser.parseResponse(0, HttpHelper.sendPost(context, "https://service.example/vms/mobile/sleepLog", null, null, parameters.toArray(new String[parameters.size()])), context);
        if (results != null && results.size() == 1) {
            return (String) results.get(0);
        }
        return "failure";
    }

    /**
     * Deletes the log keyed by createdAt; String.valueOf turns a null createdAt into "null". The
     * parse must be non-null before its size is read.
     */
    public static String deleteSleepLog(BaseActivity context, Session richSession) {
        ArrayList results = XmlResponseParser.parseResponse(0, HttpHelper.sendPost(context, "https://service.example/vms/mobile/sleepLog", null, null, "action", "delete", "id", String.valueOf(richSession.createdAt)), context);
        if (results.size() == 1) {
            return (String) results.get(0);
        }
        return "failure";
    }

    /**
     * Renames a camera and returns the first parsed status. A missing reply or an empty parse
     * surfaces as an exception to the caller.
     */
    public static String updateCameraName(String serial, String name, BaseActivity context) {
        String profileResponse = HttpHelper.sendPost(context, "https://service.example/vms/mobile/camerainfo", null, null, "action", "update", "serial", serial, "name", name);
        ArrayList profileInfos = XmlResponseParser.parseResponse(0, profileResponse, context);
        return (String) profileInfos.get(0);
    }

    /**
     * cribGrid is sent only when crib is non-null. Returns true only when the server answers
     * "success"; no reply or any other answer is false.
     */
    public static boolean setCrib(Long streamId, String crib, BaseActivity context) {
        ArrayList<String> parameters = new ArrayList<>();
        parameters.add("action");
        parameters.add("set_crib");
        if (streamId != null) {
            parameters.add("streamid");
            parameters.add(String.valueOf(streamId));
        }
        if (crib != null) {
            parameters.add("cribGrid");
            parameters.add(crib);
        }
        String profileResponse = HttpHelper.sendRequest(context, "https://service.example/vms/mobile/autoSleepInfo", null, null, 10, null, parameters.toArray(new String[parameters.size()]));
        if (profileResponse == null) {
            return false;
        }
        ArrayList statusCodes = XmlResponseParser.parseResponse(0, profileResponse, context);
        return statusCodes != null && statusCodes.size() > 0 && "success".equals(statusCodes.get(0));
    }

    /**
     * Sends the flip mode value and ignores the reply, so the caller gets no success signal.
     * setCameraPanTilt below behaves the same way with the pan_tilt action.
     */
    public static void flipCamera(int mode, String serial, BaseActivity context) {
        ArrayList<String> parameters = new ArrayList<>(6);
        parameters.add("serial");
        parameters.add(serial);
        parameters.add("action");
        parameters.add("flip_mode");
        parameters.add("value");
        parameters.add(String.valueOf(mode));
        HttpHelper.sendPost(context, "https://service.example/vms/mobile/camerarequest", null, null, parameters.toArray(new String[parameters.size()]));
    }

    public static void setCameraPanTilt(String panTiltValue, String serial, BaseActivity context) {
        ArrayList<String> parameters = new ArrayList<>(6);
        parameters.add("serial");
        parameters.add(serial);
        parameters.add("action");
        parameters.add("pan_tilt");
        parameters.add("value");
        parameters.add(panTiltValue);
        HttpHelper.sendPost(context, "https://service.example/vms/mobile/camerarequest", null, null, parameters.toArray(new String[parameters.size()]));
    }

    /**
     * Creates a child record. Each birthday part and the name are sent only when non-null. Gender
     * 0 is omitted, 2 sends "f" and any other non-zero value sends "m". The parsed reply is
     * discarded, so the caller learns nothing about the outcome.
     */
    public static void createDomainChild(String name, Integer bdDate, Integer bdMonths, Integer bdYears, int gender, Integer weekDays, BaseActivity context) {
        ArrayList<String> parameters = new ArrayList<>(10);
        parameters.add("action");
        parameters.add("create");
        if (bdDate != null) {
            parameters.add("bd_day");
            parameters.add(String.valueOf(bdDate));
        }
        if (bdMonths != null) {
            parameters.add("bd_month");
            parameters.add(String.valueOf(bdMonths));
        }
        if (bdYears != null) {
            parameters.add("bd_year");
            parameters.add(String.valueOf(bdYears));
        }
        if (name != null) {
            parameters.add("name");
            parameters.add(name);
        }
        if (gender != 0) {
            parameters.add("gender");
            parameters.add((gender == 2) ? "f" : "m");
        }
        if (weekDays != null) {
            parameters.add("week_data");
            parameters.add(String.valueOf(weekDays));
        }
        String profileResponse = HttpHelper.sendPost(context, "https://service.example/vms/mobile/domainChild", null, null, parameters.toArray(new String[parameters.size()]));
        if (profileResponse == null) {
            return;
        }
        XmlResponseParser.parseResponse(46, profileResponse, context);
    }

    /**
     * Updates a child. With a null id, the method returns without sending anything. Unlike
     * createDomainChild, week_data is always sent, and is empty when weekDays is null.
     */
    public static void updateDomainChild(Long id, String name, Integer bdDate, Integer bdMonths, Integer bdYears, int gender, Integer weekDays, BaseActivity context) {
        ArrayList<String> parameters = new ArrayList<>(10);
        parameters.add("action");
        parameters.add("update");
        if (id != null) {
            parameters.add("id");
            parameters.add(String.valueOf(id));
            if (bdDate != null) {
                parameters.add("bd_day");
                parameters.add(String.valueOf(bdDate));
            }
            if (bdMonths != null) {
                parameters.add("bd_month");
                parameters.add(String.valueOf(bdMonths));
            }
            if (bdYears != null) {
                parameters.add("bd_year");
                parameters.add(String.valueOf(bdYears));
            }
            if (name != null) {
                parameters.add("name");
                parameters.add(name);
            }
            if (gender != 0) {
                parameters.add("gender");
                parameters.add((gender == 2) ? "f" : "m");
            }
            if (weekDays != null) {
                parameters.add("week_data");
                parameters.add(String.valueOf(weekDays));
            } else {
                parameters.add("week_data");
                parameters.add("");
            }
            String profileResponse = HttpHelper.sendPost(context, "https://service.example/vms/mobile/domainChild", null, null, parameters.toArray(new String[parameters.size()]));
            if (profileResponse == null) {
                return;
            }
            XmlResponseParser.parseResponse(46, profileResponse, context);
        }
    }

    /**
     * Shares the domain with an email address and returns the first parsed status.
     */
    public static String shareDomainByEmail(String email, SignInActivity context) {
        String response = HttpHelper.sendPost(context, "https://service.example/vms/mobile/domainShare", null, null, "action", "create", "email", email);
        ArrayList shares = XmlResponseParser.parseResponse(0, response, context);
        String statusCode = (String) shares.get(0);
        return statusCode;
    }

    /**
     * from and to are slot numbers of 30 minutes each, turned into "HH:mm" text. Worked: from 3
     * gives 90 minutes, "01:30"; to 50 gives 1500, which is over 1440 and wraps to 60, "01:00".
     * Exactly 48 gives 1440, which is not over the limit and formats as "24:00". Both must be
     * non-null.
     */
    public static void updateSummaryClipSettings(Long id, Integer from, Integer to, BaseActivity context) {
        int fromVal = from.intValue() * 30;
        if (fromVal > 1440) {
            fromVal -= 1440;
        }
        int toVal = to.intValue() * 30;
        if (toVal > 1440) {
            toVal -= 1440;
        }
        String fromHour = String.valueOf(fromVal / 60);
        String fromMinute = String.valueOf(fromVal % 60);
        String toHour = String.valueOf(toVal / 60);
        String toMinute = String.valueOf(toVal % 60);
        // Each part is padded to two digits, so 9 becomes "09" while 10 stays "10".
        if (fromHour.length() < 2) {
            fromHour = "0".concat(fromHour);
        }
        if (fromMinute.length() < 2) {
            fromMinute = "0".concat(fromMinute);
        }
        if (toHour.length() < 2) {
            toHour = "0".concat(toHour);
        }
        if (toMinute.length() < 2) {
            toMinute = "0".concat(toMinute);
        }
        String response = HttpHelper.sendPost(context, "https://service.example/vms/mobile/summaryClipSettings", null, null, "action", "update", "id", String.valueOf(id), "from", fromHour + ":" + fromMinute, "to", toHour + ":" + toMinute);
        if (response == null) {
            return;
        }
        // The reply is parsed as kind 30. Only its first item is taken as a TimeSlot, and nothing
        // is returned to the caller.
        ArrayList shares = XmlResponseParser.parseResponse(30, response, context);
        if (shares.size() <= 0) {
            return;
        }
        TimeSlot clip = (TimeSlot) shares.get(0);
    }

    /**
     * Removes a share, sending share.endTime as the uid; endTime must be non-null. Returns the
     * first parsed status.
     */
    public static String removeDomainShare(SessionRecord share, AccountActivity context) {
        String response = HttpHelper.sendPost(context, "https://service.example/vms/mobile/domainShare", null, null, "action", "delete", "uid", share.endTime.toString(), "type", "remove");
        ArrayList shares = XmlResponseParser.parseResponse(0, response, context);
        String statusCode = (String) shares.get(0);
        return statusCode;
    }

    /**
     * subsInfos must be a JSON object with a "serials" array of strings, which are joined with
     * commas, so ["A1","B2"] becomes "A1,B2". An empty array sends nothing and returns false. The
     * request uses a 20 timeout value and no context. Malformed JSON throws out of this method.
     * Returns true only for a first parsed item of "success".
     */
    public static boolean purchaseSubscription(String subsInfos, String androidId, String transactionId, String oldTransactionId) {
        com.google.gson.JsonArray serialsJson = com.google.gson.JsonParser.parseString(subsInfos).getAsJsonObject().getAsJsonArray("serials");
        String[] serialsArray = new String[serialsJson.size()];
        int i = 0;
        while (true) {
            com.google.gson.JsonArray elements = serialsJson;
            if (i >= elements.size()) {
                break;
            }
            serialsArray[i] = elements.get(i).getAsString();
            i++;
        }
        String serials = TextUtils.join(",", serialsArray);
        if (serials != null && !serials.trim().equals("")) {
            String[] parameters = {"serials", serials, "androidId", androidId, "transaction_id", transactionId, "latest_transaction_id", oldTransactionId};
            ArrayList infos = XmlResponseParser.parseResponse(0, HttpHelper.sendRequest(null, "https://service.example/vms/mobile/store/purchaseSubscription", null, null, 20, null, parameters), null);
            if (infos != null && infos.size() > 0 && "success".equals(infos.get(0))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches the store products. No reply gives an empty list; otherwise the method returns the
     * kind 36 parse.
     */
    public static ArrayList getAndroidProducts(BaseActivity context) {
        String invoice = HttpHelper.sendRequest(context, "https://service.example/vms/mobile/store/androidProducts", null, null, 10, null, new String[0]);
        if (invoice == null) {
            return new ArrayList();
        }
        return XmlResponseParser.parseResponse(36, invoice, context);
    }

    /**
     * Maps response 1 to "join", 2 to "dismiss", 3 to "cancel" and 4 to "notifyAgain". Any other
     * value sends an empty response string. share.startTime is sent as the share id.
     */
    public static String respondToDomainShare(SessionRecord share, int response, SignInActivity context) {
        String res = "";
        switch (response) {
            case 1:
                res = "join";
                break;
            case 2:
                res = "dismiss";
                break;
            case 3:
                res = "cancel";
                break;
            case 4:
                res = "notifyAgain";
                break;
        }
        String responseResponse = HttpHelper.sendPost(context, "https://service.example/vms/mobile/domainShare", null, null, "action", "update", "shareid", share.startTime.toString(), "response", res);
        ArrayList responseInfos = XmlResponseParser.parseResponse(0, responseResponse, context);
        String statusCode = (String) responseInfos.get(0);
        return statusCode;
    }

    /**
     * Computes 1.8 × C + 32 in double and narrows the result to float, so 20 gives 68.0 and -40
     * gives -40.0. A null input throws on unboxing.
     */
    public static Float celsiusToFahrenheit(Float celsius) {
        Double fahren = Double.valueOf((1.8d * ((double) celsius.floatValue())) + 32.0d);
        return Float.valueOf(fahren.floatValue());
    }

    /**
     * Shows only the largest non-zero unit. Worked: 90,061,000 ms is 1501 minutes, so minutes is
     * 1, totalHours is 25, hours is 1 and days is 1, and the result is the day plural for 1.
     * Anything under a minute, including zero and negative input, shows the minute plural for 1.
     */
    public static String formatDuration(long millis) {
        long totalMinutes = millis / 1000L / 60L;
        int minutes = (int) (totalMinutes >= 60L ? totalMinutes % 60L : totalMinutes);
        long totalHours = totalMinutes / 60L;
        int hours = (int) (totalHours >= 24L ? totalHours % 24L : totalHours);
        int days = (int) (totalHours / 24L);
        Resources resources = InvidyoApplication.instance.getResources();
        if (days > 0) {
            return resources.getQuantityString(R.plurals.day_plural, days, Integer.valueOf(days));
        }
        if (hours > 0) {
            return resources.getQuantityString(R.plurals.hour_plural, hours, Integer.valueOf(hours));
        }
        if (minutes > 0) {
            return resources.getQuantityString(R.plurals.minute_plural, minutes, Integer.valueOf(minutes));
        }
        return resources.getQuantityString(R.plurals.minute_plural, 1, Integer.valueOf(1));
    }

    /**
     * Same unit choice as formatDuration, using the secondary plural resources.
     */
    public static String formatDurationSecondary(long millis) {
        long totalMinutes = millis / 1000L / 60L;
        int minutes = (int) (totalMinutes >= 60L ? totalMinutes % 60L : totalMinutes);
        long totalHours = totalMinutes / 60L;
        int hours = (int) (totalHours >= 24L ? totalHours % 24L : totalHours);
        int days = (int) (totalHours / 24L);
        Resources resources = InvidyoApplication.instance.getResources();
        if (days > 0) {
            return resources.getQuantityString(R.plurals.day_plural_secondary, days, Integer.valueOf(days));
        }
        if (hours > 0) {
            return resources.getQuantityString(R.plurals.hour_plural_secondary, hours, Integer.valueOf(hours));
        }
        if (minutes > 0) {
            return resources.getQuantityString(R.plurals.minute_plural_secondary, minutes, Integer.valueOf(minutes));
        }
        return resources.getQuantityString(R.plurals.minute_plural_secondary, 1, Integer.valueOf(1));
    }

    /**
     * Same unit choice as formatDuration, using the short plural resources.
     */
    public static String formatDurationShort(long millis) {
        long totalMinutes = millis / 1000L / 60L;
        int minutes = (int) (totalMinutes >= 60L ? totalMinutes % 60L : totalMinutes);
        long totalHours = totalMinutes / 60L;
        int hours = (int) (totalHours >= 24L ? totalHours % 24L : totalHours);
        int days = (int) (totalHours / 24L);
        Resources resources = InvidyoApplication.instance.getResources();
        if (days > 0) {
            return resources.getQuantityString(R.plurals.day_plural_short, days, Integer.valueOf(days));
        }
        if (hours > 0) {
            return resources.getQuantityString(R.plurals.hour_plural_short, hours, Integer.valueOf(hours));
        }
        if (minutes > 0) {
            return resources.getQuantityString(R.plurals.minute_plural_short, minutes, Integer.valueOf(minutes));
        }
        return resources.getQuantityString(R.plurals.minute_plural_short, 1, Integer.valueOf(1));
    }

    /**
     * Lists auto-sleep entries, with each bound and the stream sent only when non-null. 60000 is
     * passed as the request's timeout argument. An empty reply or a null parse becomes an empty
     * list. Parser kind 38 is the same one getSleepLogs uses.
     */
    public static ArrayList getAutoSleepInfo(WatchCameraActivity context, Long streamId, Long from, Long to) {
        ArrayList<String> parameters = new ArrayList<>();
        parameters.add("action");
        parameters.add("get_list");
        if (streamId != null) {
            parameters.add("streamid");
            parameters.add(String.valueOf(streamId));
        }
        if (from != null) {
            parameters.add("from_ts");
            parameters.add(String.valueOf(from));
        }
        if (to != null) {
            parameters.add("to_ts");
            parameters.add(String.valueOf(to));
        }
        String profileResponse = HttpHelper.sendRequest(context, "https://service.example/vms/mobile/autoSleepInfo", null, null, 10, 60000, parameters.toArray(new String[parameters.size()]));
        if (profileResponse == null || "".equals(profileResponse)) {
            return new ArrayList();
        }
        ArrayList infos = XmlResponseParser.parseResponse(38, profileResponse, context);
        if (infos == null) {
            infos = new ArrayList();
        }
        return infos;
    }

    /**
     * Unlike its neighbours, this request has no action pair; it sends only the optional stream,
     * bounds and count. No reply or a null parse gives an empty list.
     */
    public static ArrayList getPeriodSnaps(BaseActivity context, Long streamId, Long from, Long to, Integer limit) {
        ArrayList<String> parameters = new ArrayList<>();
        if (streamId != null) {
            parameters.add("streamid");
            parameters.add(String.valueOf(streamId));
        }
        if (from != null) {
            parameters.add("from_ts");
            parameters.add(String.valueOf(from));
        }
        if (to != null) {
            parameters.add("to_ts");
            parameters.add(String.valueOf(to));
        }
        if (limit != null) {
            parameters.add("cnt");
            parameters.add(String.valueOf(limit));
        }
        String profileResponse = HttpHelper.sendRequest(context, "https://service.example/vms/mobile/periodSnaps", null, null, 10, null, parameters.toArray(new String[parameters.size()]));
        if (profileResponse == null) {
            return new ArrayList();
        }
        ArrayList infos = XmlResponseParser.parseResponse(43, profileResponse, context);
        return infos != null ? infos : new ArrayList();
    }

    /**
     * The list named transTypes holds the request parameters. No reply or a null parse gives an
     * empty list.
     */
    public static ArrayList getSleepLogs(WatchCameraActivity context, Long from, Long to, Integer limit) {
        ArrayList<String> transTypes = new ArrayList<>();
        transTypes.add("action");
        transTypes.add("get_list");
        if (from != null) {
            transTypes.add("from_ts");
            transTypes.add(String.valueOf(from));
        }
        if (to != null) {
            transTypes.add("to_ts");
            transTypes.add(String.valueOf(to));
        }
        if (limit != null) {
            transTypes.add("cnt");
            transTypes.add(String.valueOf(limit));
        }
        String profileResponse = HttpHelper.sendRequest(context, "https://service.example/vms/mobile/sleepLog", null, null, 10, null, transTypes.toArray(new String[transTypes.size()]));
        if (profileResponse == null) {
            return new ArrayList();
        }
        ArrayList infos = XmlResponseParser.parseResponse(38, profileResponse, context);
        return infos != null ? infos : new ArrayList();
    }

    /**
     * Waits on taskLock as getProfile does. It then picks the id and type. An imageUrl of "f"
     * means the object must be a Video, streamed by eventId as "e", else by videoId as "v", else
     * with an empty type and id 0. An Episode streams by endTime as "v". Anything else uses its
     * own id, with imageUrl as the type; if imageUrl is null, "v" is written back onto the object.
     */
    public static MediaSource startStreaming(MediaSource video, boolean adaptive, boolean changingPlacesLocal, BaseActivity context) {
        if (context != null) {
            Semaphore s = context.taskLock;
            try {
                if (s.tryAcquire(3L, TimeUnit.SECONDS)) {
                    s.release();
                }
            } catch (InterruptedException e) {
            }
        }
        if (video == null) {
            return null;
        }
        Long videoId = 0L;
        String type;
        if (video.getImageUrl() != null && video.getImageUrl().equals("f")) {
            MediaSource recorded = (Video) video;
            Long eventId = recorded.eventId;
            if (eventId != null) {
                videoId = eventId;
                type = "e";
            } else {
                Long recordedVideoId = recorded.videoId;
                if (recordedVideoId != null) {
                    videoId = recordedVideoId;
                    type = "v";
                } else {
                    type = "";
                }
            }
        } else if (video instanceof Episode) {
            videoId = ((Episode) video).endTime;
            type = "v";
        } else {
            videoId = video.getId();
            if (video.getImageUrl() != null) {
                type = video.getImageUrl();
            } else {
                video.imageUrl = "v";
                type = "v";
            }
        }
        String result;
        try {
            // Only type "s" passes ApiConstants.requestTimeout. adaptive chooses the configured
            // stream protocol, otherwise "apple". tryLocal carries changingPlacesLocal. Any
            // exception from the request returns null.
            result = HttpHelper.sendRequest(context, "https://service.example/vms/mobile/startstreaming", null, null, 10, "s".equals(type) ? ApiConstants.requestTimeout : null, "id", String.valueOf(videoId), "client", adaptive ? ApiConstants.getStreamProtocol() : "apple", "type", type, "tryLocal", changingPlacesLocal ? "true" : "false");
        } catch (Exception e2) {
            return null;
        }
        if (result == null) {
            return null;
        }
        // The first parsed item replaces the input, and missing fields are filled from the
        // request. For example, an Episode with endTime 55, answered by a parsed source lacking id
        // and imageUrl, comes back with imageUrl "v", timestamp 55 and id 55. With an empty parse,
        // the input object itself is filled and returned.
        ArrayList infos = XmlResponseParser.parseResponse(2, result, context);
        MediaSource video2 = video;
        if (infos != null && infos.size() > 0) {
            video2 = (MediaSource) infos.get(0);
        }
        if (video2.getImageUrl() == null) {
            video2.imageUrl = type;
        }
        if (video2.eventId == null && type.equals("e")) {
            video2.eventId = videoId;
        }
        if (video2.getTimestamp() == null && type.equals("v")) {
            video2.setTimestamp(videoId);
        }
        if (video2.getId() == null) {
            video2.setId(videoId);
        }
        return video2;
    }

    /**
     * Only stream type "s" leads to a request. An "f" source maps to "e" and so returns early. A
     * null video, or one without an id or type, does nothing.
     */
    public static void stopStreaming(MediaSource video, BaseActivity context) {
        Long id = video != null ? video.getId() : null;
        String type = video != null ? video.getImageUrl() : null;
        if (id != null && type != null) {
            Long streamId;
            String streamType;
            if (video.getImageUrl().equals("f")) {
                streamId = video.eventId;
                streamType = "e";
            } else {
                streamId = video.getId();
                streamType = video.getImageUrl();
            }
            if (!streamType.equalsIgnoreCase("s")) {
                return;
            }
            HttpHelper.sendPost(context, "https://service.example/vms/mobile/stopstreaming", null, null, "id", String.valueOf(streamId), "client", ApiConstants.getStreamProtocol(), "type", streamType);
        }
    }

    /**
     * Sends the serial as stream_id with the start time, offset and locale, and returns the raw
     * reply text. startTs must be non-null.
     */
    public static String getCryInsight(String serial, Long startTs, String timeOffset, String locale, WatchCameraActivity context) {
        ArrayList<String> parameters = new ArrayList<>(10);
        parameters.add("stream_id");
        parameters.add(serial);
        parameters.add("ts");
        parameters.add(Long.toString(startTs.longValue()));
        parameters.add("tz");
        parameters.add(timeOffset);
        parameters.add("locale");
        parameters.add(locale);
        parameters.add("target");
        parameters.add("mobile");
        return HttpHelper.sendPost(context, "https://service.example/vms/mobile/cryInsight", null, null, parameters.toArray(new String[parameters.size()]));
    }

    /**
     * The "dayInterval" key is always sent as 8, while the dayInterval argument travels as
     * nodeInterval. The other optional values are sent only when non-null, and dayOffset only when
     * positive. No reply returns null; otherwise the method returns the kind 37 parse.
     */
    public static ArrayList getCryAnalysis(String streamId, Integer dayInterval, EventType eventType, Long groupingInterval, int dayOffset, WatchCameraActivity context) {
        ArrayList<String> parameters = new ArrayList<>(10);
        parameters.add("dayInterval");
        parameters.add(Integer.toString(8));
        if (streamId != null) {
            parameters.add("serial");
            parameters.add(streamId);
        }
        if (dayInterval != null) {
            parameters.add("nodeInterval");
            parameters.add(String.valueOf(dayInterval));
        }
        if (eventType != null) {
            parameters.add("eventtype");
            parameters.add(String.valueOf(eventType));
        }
        if (groupingInterval != null) {
            parameters.add("groupingInterval");
            parameters.add(String.valueOf(groupingInterval));
        }
        if (dayOffset > 0) {
            parameters.add("dayOffset");
            parameters.add(String.valueOf(dayOffset));
        }
        String result = HttpHelper.sendPost(context, "https://service.example/vms/mobile/cryAnalysis", null, null, parameters.toArray(new String[parameters.size()]));
        if (result == null) {
            return null;
        }
        ArrayList infos = XmlResponseParser.parseResponse(37, result, context);
        return infos;
    }

    /**
     * Reads the lullaby playing state as the first parsed string array. Returns null when the
     * reply is missing, the parse fails or the parse is empty.
     */
    public static String[] getLullabyState(String serial, BaseActivity context) {
        String[] parameters = {"action", "playing_state", "serial", serial};
        String response = HttpHelper.sendRequest(context, "https://service.example/vms/mobile/lullaby", null, null, 10, null, parameters);
        try {
            ArrayList responseParsed = XmlResponseParser.parseResponse(33, response, context);
            String[] items = (String[]) responseParsed.get(0);
            return items;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns the shares offered to this user as parsed by kind 27, with no null check on the
     * reply.
     */
    public static ArrayList getSharedWithMe(BaseActivity context) {
        String response = HttpHelper.sendPost(context, "https://service.example/vms/mobile/domainShare", null, null, "action", "list", "type", "sharedWithMe");
        ArrayList infos = XmlResponseParser.parseResponse(27, response, context);
        return infos;
    }

    /**
     * Gated on caller.taskLock the same way as getProfile. Each enabled flag adds one key/value
     * pair.
     */
    public static ArrayList getStreamList(boolean newestEvent, boolean rules, boolean senseData, boolean detectRule, boolean memory, BaseActivity caller) {
        if (caller != null) {
            Semaphore s = caller.taskLock;
            try {
                if (s.tryAcquire(3L, TimeUnit.SECONDS)) {
                    s.release();
                }
            } catch (InterruptedException e) {
            }
        }
        // The array gets two slots per set flag, and the offset advances only past filled pairs.
        // With newestEvent and memory set, the length is 4: printnewestevent_ts, true,
        // printnewestmem_ts, true. With no flags, an empty array is sent.
        String[] parameters = new String[(newestEvent ? 2 : 0) + (rules ? 2 : 0) + (senseData ? 2 : 0) + (detectRule ? 2 : 0) + (memory ? 2 : 0)];
        int newestEventOffset = 0;
        if (newestEvent) {
            parameters[0] = "printnewestevent_ts";
            parameters[1] = "true";
            newestEventOffset = 2;
        }
        if (rules) {
            parameters[newestEventOffset + 0] = "printStreamingRule";
            parameters[newestEventOffset + 1] = "true";
            newestEventOffset += 2;
        }
        if (senseData) {
            parameters[newestEventOffset + 0] = "printSensorData";
            parameters[newestEventOffset + 1] = "true";
            newestEventOffset += 2;
        }
        if (detectRule) {
            parameters[newestEventOffset + 0] = "printDetectRule";
            parameters[newestEventOffset + 1] = "true";
            newestEventOffset += 2;
        }
        if (memory) {
            parameters[newestEventOffset + 0] = "printnewestmem_ts";
            parameters[newestEventOffset + 1] = "true";
        }
        String response = HttpHelper.sendRequest(caller, "https://service.example/vms/mobile/streamlist", null, null, 10, null, parameters);
        if (response == null) {
            return null;
        }
        ArrayList streams = XmlResponseParser.parseResponse(1, response, caller);
        return streams;
    }

    /**
     * Returns null before any request when deviceId or milliSecondsAgo is null. milliSecondsAgo is
     * sent unchanged as start_ts. datatype is added only for a non-zero sensorType. The interval
     * is fixed to ApiConstants.tenMinutesMillis and the rows come back in ascending order.
     */
    public static ArrayList getCameraSensorData(int sensorType, Long milliSecondsAgo, Long deviceId, BaseActivity caller) {
        Long periodRequest = ApiConstants.tenMinutesMillis;
        if (deviceId == null || milliSecondsAgo == null) {
            return null;
        }
        ArrayList<String> parameters = new ArrayList<>();
        parameters.add("streamid");
        parameters.add(deviceId.toString());
        parameters.add("start_ts");
        parameters.add(milliSecondsAgo.toString());
        if (sensorType != 0) {
            parameters.add("datatype");
            parameters.add(DetectionTypes.toKey(sensorType));
        }
        if (periodRequest != null) {
            parameters.add("time_interval");
            parameters.add(periodRequest.toString());
        }
        parameters.add("order_by");
        parameters.add("ASC");
        String cameraSensorDataResponse = HttpHelper.sendPost(caller, "https://service.example/vms/mobile/timeline/cameraSensorDataList", null, null, parameters.toArray(new String[parameters.size()]));
        ArrayList infos = XmlResponseParser.parseResponse(19, cameraSensorDataResponse, caller);
        return infos;
    }

    /**
     * types must be non-null. Its tags pair is sent only when the list is non-empty, and name only
     * when the query is non-blank. No reply or a null parse gives an empty list.
     */
    public static ArrayList getMemories(BaseActivity context, Long to, ArrayList types, String nameQuery, Integer cnt) {
        ArrayList<String> parameters = new ArrayList<>();
        parameters.add("action");
        parameters.add("get_list");
        if (cnt != null) {
            parameters.add("cnt");
            parameters.add(String.valueOf(cnt));
        }
        if (to != null) {
            parameters.add("to_ts");
            parameters.add(String.valueOf(to));
        }
        if (types.size() > 0) {
            parameters.add("tags");
            parameters.add(StringUtils.join(types));
        }
        if (nameQuery != null && !nameQuery.trim().equals("")) {
            parameters.add("name");
            parameters.add(nameQuery);
        }
        String profileResponse = HttpHelper.sendPost(context, "https://service.example/vms/mobile/memory", null, null, parameters.toArray(new String[parameters.size()]));
        if (profileResponse == null) {
            return new ArrayList();
        }
        ArrayList infos = XmlResponseParser.parseResponse(39, profileResponse, context);
        return infos != null ? infos : new ArrayList();
    }

    /**
     * Returns the first SyncSettings from parser kind 40, or null for no reply or a null or empty
     * parse.
     */
    public static SyncSettings getMemoryQuota(SignInActivity caller) {
        ArrayList<String> parameters = new ArrayList<>();
        parameters.add("action");
        parameters.add("memory_quota");
        String profileResponse = HttpHelper.sendRequest(caller, "https://service.example/vms/mobile/memory", null, null, 10, null, parameters.toArray(new String[parameters.size()]));
        if (profileResponse == null) {
            return null;
        }
        ArrayList infos = XmlResponseParser.parseResponse(40, profileResponse, caller);
        if (infos == null || infos.size() == 0) {
            return null;
        }
        SyncSettings quota = (SyncSettings) infos.get(0);
        return quota;
    }

    /**
     * Waits on taskLock as getProfile does. periodics asks for ascending events from the given
     * time; otherwise it asks for events up to it. A null time means the current time. count must
     * be non-null, and face snaps are always requested.
     */
    public static ArrayList getEventList(boolean periodics, Long from, String serial, Integer count, ArrayList eventTypes, BaseActivity caller) {
        if (caller != null) {
            Semaphore s = caller.taskLock;
            try {
                if (s.tryAcquire(3L, TimeUnit.SECONDS)) {
                    s.release();
                }
            } catch (InterruptedException e) {
            }
        }
        ArrayList<String> parameters = new ArrayList<>(10);
        parameters.add("page");
        parameters.add(Integer.toString(0));
        if (periodics) {
            parameters.add("order_by");
            parameters.add("asc");
        }
        if (periodics) {
            parameters.add("from_ts");
        } else {
            parameters.add("to_ts");
        }
        if (from != null) {
            parameters.add(String.valueOf(from));
        } else {
            parameters.add(String.valueOf(System.currentTimeMillis()));
        }
        if (serial != null) {
            parameters.add("serial");
            parameters.add(serial);
        }
        if (eventTypes != null && eventTypes.size() > 0) {
            parameters.add("eventtype");
            parameters.add(TextUtils.join(",", eventTypes));
        }
        parameters.add("get_face_snaps");
        parameters.add("true");
        parameters.add("size");
        parameters.add(count.toString());
        String profileResponse = HttpHelper.sendRequest(caller, "https://service.example/vms/mobile/eventlist", null, null, 10, null, parameters.toArray(new String[parameters.size()]));
        if (profileResponse == null) {
            return new ArrayList();
        }
        ArrayList infos = XmlResponseParser.parseResponse(3, profileResponse, caller);
        return infos;
    }

    /**
     * Same paging shape as getEventList, but size is sent only when count is non-null and there is
     * no event-type filter. A null timestamp means the current epoch milliseconds. No reply gives
     * an empty list.
     */
    public static ArrayList getLastSeenPersons(boolean previous, Long timestamp, String serial, Integer count, BaseActivity caller) {
        ArrayList<String> parameters = new ArrayList<>(2);
        parameters.add("page");
        parameters.add(Integer.toString(0));
        if (serial != null) {
            parameters.add("serial");
            parameters.add(serial);
        }
        if (count != null) {
            parameters.add("size");
            parameters.add(Integer.toString(count.intValue()));
        }
        if (previous) {
            parameters.add("order_by");
            parameters.add("asc");
        }
        if (previous) {
            parameters.add("from_ts");
        } else {
            parameters.add("to_ts");
        }
        if (timestamp != null) {
            parameters.add(String.valueOf(timestamp));
        } else {
            parameters.add(String.valueOf(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis()));
        }
        String profileResponse = HttpHelper.sendPost(caller, "https://service.example/vms/mobile/lastseenpersonlist", null, null, parameters.toArray(new String[parameters.size()]));
        if (profileResponse == null) {
            return new ArrayList();
        }
        ArrayList infos = XmlResponseParser.parseResponse(18, profileResponse, caller);
        return infos;
    }

    /**
     * Lists face snaps, optionally for one person id and serial. Direction and the default time
     * follow getLastSeenPersons, and count must be non-null. With premiumIncluded, smile=true is
     * sent, snaps whose urls list is empty are dropped, and the remaining snaps are marked
     * premium.
     */
    public static ArrayList getFaceSnaps(Long labelId, boolean previous, Long timestamp, String serial, boolean getDetails, boolean premiumIncluded, Integer count, BaseActivity caller) {
        ArrayList<String> parameters = new ArrayList<>();
        parameters.add("page");
        parameters.add(String.valueOf(0));
        if (labelId != null) {
            parameters.add("personid");
            parameters.add(labelId.toString());
        }
        if (serial != null) {
            parameters.add("serial");
            parameters.add(serial);
        }
        if (getDetails) {
            parameters.add("printdetails");
            parameters.add("true");
        }
        if (premiumIncluded) {
            parameters.add("smile");
            parameters.add("true");
        }
        if (previous) {
            parameters.add("order_by");
            parameters.add("asc");
        }
        if (previous) {
            parameters.add("from_ts");
        } else {
            parameters.add("to_ts");
        }
        if (timestamp != null) {
            parameters.add(String.valueOf(timestamp));
        } else {
            parameters.add(String.valueOf(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis()));
        }
        parameters.add("size");
        parameters.add(count.toString());
        String profileResponse = HttpHelper.sendPost(caller, "https://service.example/vms/mobile/faceSnapList", null, null, parameters.toArray(new String[parameters.size()]));
        if (profileResponse == null) {
            return new ArrayList();
        }
        if (premiumIncluded) {
            ArrayList infos = XmlResponseParser.parseResponse(18, profileResponse, caller);
            ArrayList deletions = new ArrayList();
            for (Video faceSnap : (ArrayList<Video>) infos) {
                if (faceSnap.urls.size() == 0) {
                    deletions.add(faceSnap);
                    continue;
                }
                faceSnap.premium = Boolean.TRUE;
            }
            // Removal happens after the loop, because changing the list while iterating over it
            // would throw ConcurrentModificationException.
            infos.removeAll(deletions);
            return infos;
        }
        return XmlResponseParser.parseResponse(18, profileResponse, caller);
    }
}
