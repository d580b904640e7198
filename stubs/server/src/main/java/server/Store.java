// Stand-in for the app's own server (which can't be had): the stored data its replies come from.
package server;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Accounts, sessions, shares, subscriptions and the server settings (minimum app version,
 * maintenance), all in memory. Every method is synchronized: the server answers on many threads.
 */
public final class Store {

    /** An account: email login, or a social one (platform + the email the provider vouched for). */
    public static final class Account {
        public final long id;
        public final long domainId;
        public final String email;
        public String password;
        public String socialPlatform;
        public final long createdTs = System.currentTimeMillis();
        public String pushToken;
        public String temperatureUnit = "CELSIUS";
        public String timeZone = "Europe/Istanbul";
        /** Cameras: each a map of field name to value, as streamlist sends them. */
        public final List<Map<String, String>> cameras = new ArrayList<>();
        /** The domain's children (domainChild): each a map of VideoQuality field name to value. */
        public final List<Map<String, String>> children = new ArrayList<>();
        /** Subscriptions: plan title to the camera serials it covers. Empty = unpaid. */
        public final Map<String, List<String>> subscriptions = new LinkedHashMap<>();

        Account(long id, String email, String password) {
            this.id = id;
            this.domainId = id + 1000;
            this.email = email;
            this.password = password;
        }
    }

    /** A share of one account's domain with an email address. */
    public static final class Share {
        public final long id;
        public final Account owner;
        public final String email;
        public String status = "PENDING";

        Share(long id, Account owner, String email) {
            this.id = id;
            this.owner = owner;
            this.email = email;
        }
    }

    /**
     * What a camera (stubs/camera) sent: its serial, a kind (event, reading, snap, …; each area of the
     * server reads its own kinds) and the fields it posted. Files it sent are in media, named by the fields.
     */
    public static final class Record {
        public final long id;
        public final long receivedTs = System.currentTimeMillis();
        public final String serial;
        public final String kind;
        public final Map<String, String> fields;

        Record(long id, String serial, String kind, Map<String, String> fields) {
            this.id = id;
            this.serial = serial;
            this.kind = kind;
            this.fields = fields;
        }
    }

    public static final String REGISTER_USER = "registerUser";

    /** The app's builds below this version must update (checkencoderversion answers "mandatory"). */
    public int minVersion = 0;
    /** While set, every request is answered 503. */
    public boolean maintenance = false;
    /** The password of the app's version-check user; the app's source carries a placeholder. */
    public String registerPassword = "REGISTER_USER_PLACEHOLDER";
    /** When set, login replies carry this text where the encoded user id belongs (a malformed reply). */
    public String loginIdReply = null;

    private final SecureRandom random = new SecureRandom();
    private long nextId = 1;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private String latestSession;
    private final List<Share> shares = new ArrayList<>();
    /** What the social providers vouch for: "platform:token" to the account's email. */
    private final Map<String, String> providerTokens = new HashMap<>();
    /** Setup keys the cameras (stubs/camera) have answered: key to setup state (FINISHED, ALREADY_EXIST, …). */
    private final Map<String, String> setups = new HashMap<>();
    private final List<Record> records = new ArrayList<>();
    private final Map<String, byte[]> media = new HashMap<>();
    /** What the app reported of failed setups (setupstatus): its email, code and data fields. */
    public final List<Map<String, String>> setupReports = new ArrayList<>();

    public synchronized void clear() {
        accounts.clear();
        sessions.clear();
        latestSession = null;
        shares.clear();
        providerTokens.clear();
        setups.clear();
        records.clear();
        media.clear();
        setupReports.clear();
        minVersion = 0;
        maintenance = false;
        loginIdReply = null;
        LiveArea.clear();
        MemoryArea.clear();
        SensorsArea.clear();
    }

    /** A new id from the one counter of accounts, cameras, shares and records. */
    public synchronized long newId() {
        return nextId++;
    }

    public synchronized Account addAccount(String email, String password) {
        Account account = new Account(nextId++, email, password);
        accounts.put(email.toLowerCase(), account);
        return account;
    }

    /** Removes the account with its sessions and the shares it made or was given. */
    public synchronized void removeAccount(Account account) {
        accounts.values().remove(account);
        sessions.values().removeIf(holder -> holder == account);
        shares.removeIf(share -> share.owner == account || share.email.equalsIgnoreCase(account.email));
    }

    public synchronized Account account(String email) {
        return email == null ? null : accounts.get(email.toLowerCase());
    }

    /** Stands in for the provider: from now on it vouches that token belongs to email. */
    public synchronized void vouch(String platform, String token, String email) {
        providerTokens.put(platform + ":" + token, email);
    }

    public synchronized String vouchedEmail(String platform, String token) {
        return providerTokens.get(platform + ":" + token);
    }

    /**
     * A camera that read the app's setup QR code registers under its setup key ("<user id>-<4 hex>"):
     * it joins that account's cameras, as streamlist sends them (id, category = serial, title = name,
     * model and description = model). Returns the key's setup state, which setupstate answers from now on
     * (FINISHED and ALREADY_EXIST followed by "-" and the camera's stream id, as the app reads it).
     */
    public synchronized String registerCamera(String key, String serial, String model, String name) {
        Account account = null;
        int dash = key.lastIndexOf('-');
        for (Account candidate : accounts.values()) {
            if (dash > 0 && key.substring(0, dash).equals(String.valueOf(candidate.id))) {
                account = candidate;
            }
        }
        String state;
        String id = null;
        Account holder = cameraHolder(serial);
        if (account == null) {
            state = "NO_CAM_ENTITY";
        } else if (holder == account) {
            state = "ALREADY_EXIST";
            for (Map<String, String> camera : account.cameras) {
                id = serial.equals(camera.get("category")) ? camera.get("id") : id;
            }
        } else if (holder != null) {
            state = "OTHER_ACCOUNT";
        } else {
            Map<String, String> camera = new LinkedHashMap<>();
            id = String.valueOf(nextId++);
            camera.put("id", id);
            camera.put("category", serial);
            camera.put("title", name);
            camera.put("model", model);
            camera.put("description", model);
            account.cameras.add(camera);
            state = "FINISHED";
        }
        setups.put(key, id == null ? state : state + "-" + id);
        return state;
    }

    /** What setupstate answers for a key: the state the camera's registration left, else WAITING. */
    public synchronized String setupState(String key) {
        return setups.getOrDefault(key, "WAITING");
    }

    public synchronized Account cameraHolder(String serial) {
        for (Account account : accounts.values()) {
            for (Map<String, String> camera : account.cameras) {
                if (serial.equals(camera.get("category"))) {
                    return account;
                }
            }
        }
        return null;
    }

    /** The camera (its streamlist fields) with that id, of any account; null if none. */
    public synchronized Map<String, String> camera(String id) {
        for (Account account : accounts.values()) {
            for (Map<String, String> camera : account.cameras) {
                if (camera.get("id").equals(id)) {
                    return camera;
                }
            }
        }
        return null;
    }

    /** The account's camera whose field key holds value; null if none. */
    public synchronized Map<String, String> camera(Account account, String key, String value) {
        for (Map<String, String> camera : account.cameras) {
            if (value != null && value.equals(camera.get(key))) {
                return camera;
            }
        }
        return null;
    }

    /** Whether one of the account's subscriptions covers that serial. */
    public synchronized boolean subscribed(Account account, String serial) {
        for (List<String> serials : account.subscriptions.values()) {
            if (serials.contains(serial)) {
                return true;
            }
        }
        return false;
    }

    public synchronized Record addRecord(String serial, String kind, Map<String, String> fields) {
        Record record = new Record(nextId++, serial, kind, new LinkedHashMap<>(fields));
        records.add(record);
        return record;
    }

    /** The records of that kind from that camera, oldest first. */
    public synchronized List<Record> records(String serial, String kind) {
        List<Record> list = new ArrayList<>();
        for (Record record : records) {
            if (record.serial.equals(serial) && record.kind.equals(kind)) {
                list.add(record);
            }
        }
        return list;
    }

    /** The record of that id, or null. */
    public synchronized Record record(long id) {
        for (Record record : records) {
            if (record.id == id) {
                return record;
            }
        }
        return null;
    }

    public synchronized void removeRecord(Record record) {
        records.remove(record);
    }

    /** Keeps a file under a new name (its id, then the given name) and returns that name. */
    public synchronized String putMedia(String name, byte[] bytes) {
        String stored = (nextId++) + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        media.put(stored, bytes);
        return stored;
    }

    public synchronized byte[] media(String name) {
        return media.get(name);
    }

    public synchronized Share share(Account owner, String email) {
        Share share = new Share(nextId++, owner, email);
        shares.add(share);
        return share;
    }

    /** Every share, oldest first (a copy). */
    public synchronized List<Share> shares() {
        return new ArrayList<>(shares);
    }

    public synchronized void removeShare(Share share) {
        shares.remove(share);
    }

    public synchronized List<Share> sharedWith(Account account) {
        List<Share> list = new ArrayList<>();
        for (Share share : shares) {
            if (share.email.equalsIgnoreCase(account.email) && !"DISMISSED".equals(share.status)) {
                list.add(share);
            }
        }
        return list;
    }

    public synchronized void subscribe(String email, String plan, String... serials) {
        account(email).subscriptions.put(plan, new ArrayList<>(List.of(serials)));
    }

    /**
     * A trial of that camera until end (ms since epoch): the camera counts as subscribed (plan "Trial") and
     * streamlist says isTrial, with the trial's end as cacheLimit.
     */
    public synchronized void trial(String email, String serial, long end) {
        account(email).subscriptions.computeIfAbsent("Trial", plan -> new ArrayList<>()).add(serial);
        for (Map<String, String> camera : account(email).cameras) {
            if (serial.equals(camera.get("category"))) {
                camera.put("isTrial", "true");
                camera.put("cacheLimit", String.valueOf(end));
            }
        }
    }

    public synchronized String openSession(Account account) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, account);
        latestSession = id;
        return id;
    }

    public synchronized Account session(String id) {
        return id == null ? null : sessions.get(id);
    }

    public synchronized void closeSession(String id) {
        sessions.remove(id);
    }

    /** The session opened last, while it is open. */
    public synchronized String latestSession() {
        return sessions.containsKey(latestSession) ? latestSession : null;
    }

    /** An id as the app decodes it: Base64 of the decimal id × 61 followed by 8 more characters. */
    public String encodeId(long id) {
        StringBuilder text = new StringBuilder(String.valueOf(id * 61));
        for (int i = 0; i < 8; i++) {
            text.append((char) ('a' + random.nextInt(26)));
        }
        return Base64.getEncoder().encodeToString(text.toString().getBytes(StandardCharsets.UTF_8));
    }
}
