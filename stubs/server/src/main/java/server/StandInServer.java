// Stand-in for the app's own server (which can't be had): HTTPS on this machine for every host the
// app names, answering the app's requests from the data in Store.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers POSTs under /vms/ with {@code <msg><params>…</params></msg>} replies. The hosts are
 * pointed at 127.0.0.1 by the hosts file beside this source tree (-Djdk.net.hosts.file); the
 * certificate is made at start with the JDK's keytool, into the file the JVMs are told to trust
 * (-Djavax.net.ssl.trustStore / trustStorePassword), with every host as a SAN entry.
 */
public final class StandInServer {

    public static final String[] HOSTS = {"service.example", "media.service.example", "signup-service.example",
            "camera-service.example", "video-service.example", "camera-cloud.example", "api.example", "app.example",
            "vms.example", "videomonitor.example", "vendor.example", "portal.example", "media.example",
            "snapshots.example", "cdn.example", "babycam.example", "help.example", "camvendor.example", "shop.example", "invidyo.com"};
    public static final String COOKIE = "JSESSIONID";

    /** Serves files the cameras sent (Store.putMedia) under this host, at /media/<name>. */
    public static final String MEDIA = "https://media.example/media/";

    /** The endpoints of one part of the app (sleep, events, …) that need a session; null: not one of its own. */
    interface Area {
        String answer(String name, Map<String, String> form, Store.Account account, Store store);
    }

    /** Each part's endpoints, asked in turn for the names (or actions) this class doesn't answer itself. */
    private static final List<Area> AREAS = List.of(new SleepArea(), new StoreArea(), new LiveArea(), new MemoryArea(), new SensorsArea(), new ShareArea(), new ChildArea(), new EventsArea(),
            new FacesArea(), new CryArea(), new AccountArea());

    public final Store store = new Store();
    private final HttpsServer https;
    private static StandInServer running;

    /** Starts the one server of this JVM on 127.0.0.1:443, or returns it if it runs already. */
    public static synchronized StandInServer start() throws Exception {
        if (running == null) {
            running = new StandInServer(443);
        }
        return running;
    }

    /** Stops the running server, if any (tests that want no server at all come after). */
    public static synchronized void stop() {
        if (running != null) {
            running.https.stop(0);
            running = null;
        }
    }

    /** Starts the server; with the argument "keystore" it only makes its keystore if missing (the build does this before the tests). */
    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("keystore")) {
            keyStoreFile();
            return;
        }
        start();
        System.out.println("Stand-in server on https://127.0.0.1:443 for " + String.join(", ", HOSTS));
    }

    private StandInServer(int port) throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        File file = keyStoreFile();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        // The first provider's TLS: in a Robolectric test JVM that is Conscrypt, the app's own, whose EC
        // parameters the JDK's TLS code can't start with.
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        }));
        https.createContext("/", this::handle);
        https.start();
    }

    /** The keystore the JVMs are told to trust, made first if missing. */
    private static File keyStoreFile() throws Exception {
        File file = new File(System.getProperty("javax.net.ssl.trustStore", "target/stand-in-server.p12"));
        if (!file.exists()) {
            makeKeyStore(file, System.getProperty("javax.net.ssl.trustStorePassword", "changeit"));
        }
        return file;
    }

    /** A key pair whose certificate names every host, and the same certificate as a trusted entry. */
    private static void makeKeyStore(File file, String password) throws Exception {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String host : HOSTS) {
            san.append(",dns:").append(host);
        }
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        File cert = new File(file.getPath() + ".cer");
        keytool(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=service.example", "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", password);
        keytool(keytool, "-exportcert", "-alias", "server", "-file", cert.getPath(), "-keystore", file.getPath(),
                "-storepass", password);
        keytool(keytool, "-importcert", "-noprompt", "-alias", "trusted", "-file", cert.getPath(),
                "-keystore", file.getPath(), "-storepass", password);
        cert.delete();
    }

    private static void keytool(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath();
            if (store.maintenance) {
                reply(exchange, 503, envelope("<return>Service Unavailable</return><return-code>503</return-code>"));
                return;
            }
            String session = cookie(exchange, COOKIE);
            // The app keeps cookies per parent domain; its placeholder hosts (one label under .example) share
            // none, as the real hosts under one domain would: another host's request goes with the latest session.
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (session == null && host != null && !host.startsWith("service.")) {
                session = store.latestSession();
            }
            Store.Account account = store.session(session);
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith("/media/") || path.startsWith("/vms/media/")) {
                // Files also under /vms/media/: the app puts a relative image path after its hosts' /vms/.
                byte[] file = store.media(name);
                reply(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
                return;
            }
            if (path.equals("/vms/seam/resource/isloggedin2")) {
                reply(exchange, 200, account != null ? "true" : "false");
                return;
            }
            if (!path.startsWith("/vms/mobile/")) {
                reply(exchange, 404, envelope("<return>Not Found</return><return-code>404</return-code>"));
                return;
            }
            switch (name) {
                case "checkencoderversion":
                    reply(exchange, 200, checkVersion(exchange, form));
                    return;
                case "login":
                    reply(exchange, 200, login(exchange, form));
                    return;
                case "signup":
                    reply(exchange, 200, exchange.getRequestHeaders().getFirst("Host").startsWith("signup-service.")
                            ? emailSignup(form) : socialSignup(exchange, form));
                    return;
                case "setup":
                    // A camera (stubs/camera) that read the setup QR code; cameras hold no session.
                    reply(exchange, 200, status(store.registerCamera(form.getOrDefault("key", ""),
                            form.getOrDefault("serial", ""), form.getOrDefault("model", ""), form.getOrDefault("name", ""))));
                    return;
                case "camera":
                    // What a camera (stubs/camera) sends: serial, kind and its fields; name.data fields carry files.
                    // The answer: its record's id, then the URL of each file.
                    reply(exchange, 200, status(cameraRecord(form).toArray(new String[0])));
                    return;
                case "setupstate":
                    // Polled from portal/camera-service hosts, whose cookie jars hold no session.
                    reply(exchange, 200, status(store.setupState(form.getOrDefault("key", ""))));
                    return;
                case "openstream":
                case "closestream":
                    reply(exchange, 200, LiveArea.openClose(name, form, store));
                    return;
                case "setupstatus":
                    // A failed setup's report (email, code, data), sent from the vendor host without a session.
                    synchronized (store) {
                        store.setupReports.add(form);
                    }
                    reply(exchange, 200, status("success"));
                    return;
                default:
                    break;
            }
            if (account == null && name.equals("sleepLog")) {
                // The app's sleep log calls read -2 as a lost session (SleepLogRunnable logs in again).
                reply(exchange, 200, status("-2"));
                return;
            }
            if (account == null) {
                reply(exchange, 401, envelope("<return>Unauthorized</return><return-code>401</return-code>"));
                return;
            }
            String answer = answer(name, form, account, session);
            if (answer == null) {
                reply(exchange, 404, envelope("<return>Not Found</return><return-code>404</return-code>"));
            } else {
                reply(exchange, 200, answer);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, envelope("<return>" + xml(String.valueOf(e)) + "</return><return-code>500</return-code>"));
        }
    }

    /** The endpoints that need a session. Null: not one this server knows. */
    private String answer(String name, Map<String, String> form, Store.Account account, String session) {
        switch (name) {
            case "logout":
                store.closeSession(session);
                if (form.containsKey("regId") && form.get("regId").equals(account.pushToken)) {
                    account.pushToken = null;
                }
                return status("success");
            case "register":
                if (form.getOrDefault("regId", "").isEmpty()) {
                    return status("-1");
                }
                account.pushToken = form.get("regId");
                return status("success");
            case "streamlist": {
                StringBuilder out = new StringBuilder();
                for (Map<String, String> camera : ShareArea.cameras(account, store)) {
                    out.append("<camera>");
                    out.append(elements(camera));
                    // stalled is the app's has-subscription flag: unpaid unless a subscription covers the serial.
                    String serial = camera.get("category");
                    Store.Account holder = store.cameraHolder(serial);
                    out.append("<stalled>").append(store.subscribed(holder, serial)).append("</stalled>");
                    // language2 titles the camera's folder of tiers in subsinfo, which the Plus page after setup lists.
                    out.append("<language2>").append(xml(serial)).append("</language2>");
                    out.append("<historyHours>").append(StoreArea.historyHours(holder, serial)).append("</historyHours>");
                    out.append(LiveArea.state(camera, store));
                    out.append(SensorsArea.streamFields(camera, account, store));
                    out.append(EventsArea.streamFlags(camera, store));
                    out.append("</camera>");
                }
                return envelope(out.toString());
            }
            case "camerainfo":
                return cameraInfo(form, account);
            case "subsinfo":
                return envelope(StoreArea.tiers(account, store));
            case "profile": {
                String own = profile(form, account);
                if (own != null) {
                    return own;
                }
                break;
            }
            case "domaininformation":
                return envelope(pair("signupTs", String.valueOf(account.createdTs))
                        + pair("cameraCount", String.valueOf(account.cameras.size()))
                        + pair("subscribedCams", String.valueOf(account.subscriptions.values().stream().mapToInt(List::size).sum()))
                        + pair("domainId", String.valueOf(account.domainId)));
            default:
                break;
        }
        for (Area area : AREAS) {
            String answer = area.answer(name, form, account, store);
            if (answer != null) {
                return answer;
            }
        }
        return null;
    }

    /**
     * Stores a camera's record; each field NAME.data (Base64, file name in NAME) becomes media, NAME its URL.
     * Returns the record's id, then the URL of each file.
     */
    private List<String> cameraRecord(Map<String, String> form) {
        Map<String, String> fields = new HashMap<>(form);
        List<String> texts = new ArrayList<>();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (entry.getKey().endsWith(".data")) {
                String field = entry.getKey().substring(0, entry.getKey().length() - 5);
                fields.remove(entry.getKey());
                fields.put(field, MEDIA + store.putMedia(form.getOrDefault(field, field),
                        Base64.getDecoder().decode(entry.getValue())));
                texts.add(fields.get(field));
            }
        }
        fields.remove("serial");
        fields.remove("kind");
        texts.add(0, String.valueOf(store.addRecord(form.getOrDefault("serial", ""), form.getOrDefault("kind", ""), fields).id));
        return texts;
    }

    /** action=update serial name: renames the camera; action=delete serial: removes it. */
    private String cameraInfo(Map<String, String> form, Store.Account account) {
        String serial = form.getOrDefault("serial", "");
        synchronized (store) {
            for (Map<String, String> camera : account.cameras) {
                if (serial.equals(camera.get("category"))) {
                    if ("update".equals(form.get("action")) && !form.getOrDefault("name", "").isEmpty()) {
                        camera.put("title", form.get("name"));
                        return status("success");
                    }
                    if ("delete".equals(form.get("action"))) {
                        account.cameras.remove(camera);
                        return status("success");
                    }
                    return status("-3");
                }
            }
        }
        return status("-3", "no such camera");
    }

    private String checkVersion(HttpExchange exchange, Map<String, String> form) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (Store.REGISTER_USER + ":" + store.registerPassword).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(auth)) {
            return status("-3", "unauthorized");
        }
        int version;
        try {
            version = Integer.parseInt(form.getOrDefault("softwareVersion", ""));
        } catch (NumberFormatException e) {
            return status("-3", "softwareVersion");
        }
        return status("success", version < store.minVersion ? "mandatory" : "none");
    }

    /** Email login (uname, pass) or social (socialPlatform, oneTimeCode): [status, message, user id, domain id]. */
    private String login(HttpExchange exchange, Map<String, String> form) {
        String platform = form.getOrDefault("socialPlatform", "");
        Store.Account account;
        if (!platform.isEmpty()) {
            String email = store.vouchedEmail(platform, form.getOrDefault("oneTimeCode", ""));
            if (email == null) {
                return status("-17", "not obtained");
            }
            account = store.account(email);
            if (account == null) {
                return status("-3", "no account");
            }
        } else {
            account = store.account(form.get("uname"));
            if (account == null || account.password == null || !account.password.equals(form.get("pass"))) {
                return status("-3", "wrong user name or password");
            }
        }
        return openSession(exchange, account);
    }

    private String openSession(HttpExchange exchange, Store.Account account) {
        exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + store.openSession(account) + "; Path=/vms; HttpOnly");
        String id = store.loginIdReply != null ? store.loginIdReply : store.encodeId(account.id);
        return status("success", "", id, store.encodeId(account.domainId));
    }

    /** signup-service: name, surname, email, pass → [status, user id, secondary (domain) id]. */
    private String emailSignup(Map<String, String> form) {
        String email = form.getOrDefault("email", "").trim();
        String pass = form.getOrDefault("pass", "");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || pass.isEmpty()) {
            return status("-3", "email and password needed");
        }
        if (store.account(email) != null) {
            // The app reads a decoded id of -14 as "this email has an account already".
            return status("success", store.encodeId(-14), "0");
        }
        Store.Account account = store.addAccount(email, pass);
        return status("success", store.encodeId(account.id), store.encodeId(account.domainId));
    }

    /** Social sign-up on service.example: the provider's token names the email; opens a session. */
    private String socialSignup(HttpExchange exchange, Map<String, String> form) {
        String platform = form.getOrDefault("socialPlatform", "");
        String email = platform.isEmpty() ? null : store.vouchedEmail(platform, form.getOrDefault("oneTimeCode", ""));
        if (email == null) {
            return status("-3", "no token");
        }
        Store.Account account = store.account(email);
        if (account == null) {
            account = store.addAccount(email, null);
            account.socialPlatform = platform;
        }
        return openSession(exchange, account);
    }

    /** action=get: the unit, the time zones (label, id as their index) and the selected one's id. */
    private String profile(Map<String, String> form, Store.Account account) {
        if (!"get".equals(form.get("action"))) {
            return null;
        }
        StringBuilder out = new StringBuilder("<profile><name>").append(xml(account.email)).append("</name><unit>")
                .append(account.temperatureUnit).append("</unit>");
        String[] zones = TimeZone.getAvailableIDs();
        long selected = 0;
        if ("true".equals(form.get("printTimezones"))) {
            out.append("<entries>");
            for (int i = 0; i < zones.length; i++) {
                out.append("<zone><label>").append(xml(zones[i])).append("</label><size>").append(i).append("</size></zone>");
            }
            out.append("</entries>");
        }
        for (int i = 0; i < zones.length; i++) {
            if (zones[i].equals(account.timeZone)) {
                selected = i;
            }
        }
        return envelope(out.append("<maxTemp>").append(selected).append("</maxTemp></profile>").toString());
    }

    static String status(String... texts) {
        StringBuilder out = new StringBuilder("<return>").append(xml(texts[0])).append("</return>");
        for (int i = 1; i < texts.length; i++) {
            out.append("<value>").append(xml(texts[i])).append("</value>");
        }
        return envelope(out.toString());
    }

    static String pair(String key, String value) {
        return "<info><key>" + xml(key) + "</key><value>" + xml(value) + "</value></info>";
    }

    /** Each field as an element of its name, e.g. {@code <title>Nursery</title>}. */
    static String elements(Map<String, String> fields) {
        StringBuilder out = new StringBuilder();
        fields.forEach((key, value) -> out.append('<').append(key).append('>').append(xml(value)).append("</").append(key).append('>'));
        return out.toString();
    }

    static String envelope(String params) {
        return "<msg><params>" + params + "</params></msg>";
    }

    static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String cookie(HttpExchange exchange, String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String part : header.split(";")) {
                    String[] pair = part.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals(name)) {
                        return pair[1];
                    }
                }
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        reply(exchange, code, body.getBytes(StandardCharsets.UTF_8), "text/xml; charset=UTF-8");
    }

    private static void reply(HttpExchange exchange, int code, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
