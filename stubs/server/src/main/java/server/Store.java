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

    public static final String REGISTER_USER = "registerUser";

    /** The app's builds below this version must update (checkencoderversion answers "mandatory"). */
    public int minVersion = 0;
    /** While set, every request is answered 503. */
    public boolean maintenance = false;
    /** The password of the app's version-check user; the app's source carries a placeholder. */
    public String registerPassword = "REGISTER_USER_PLACEHOLDER";

    private final SecureRandom random = new SecureRandom();
    private long nextId = 1;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final List<Share> shares = new ArrayList<>();
    /** What the social providers vouch for: "platform:token" to the account's email. */
    private final Map<String, String> providerTokens = new HashMap<>();

    public synchronized void clear() {
        accounts.clear();
        sessions.clear();
        shares.clear();
        providerTokens.clear();
        minVersion = 0;
        maintenance = false;
    }

    public synchronized Account addAccount(String email, String password) {
        Account account = new Account(nextId++, email, password);
        accounts.put(email.toLowerCase(), account);
        return account;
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

    public synchronized Share share(Account owner, String email) {
        Share share = new Share(nextId++, owner, email);
        shares.add(share);
        return share;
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

    public synchronized String openSession(Account account) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, account);
        return id;
    }

    public synchronized Account session(String id) {
        return id == null ? null : sessions.get(id);
    }

    public synchronized void closeSession(String id) {
        sessions.remove(id);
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
