package app.cache;

import java.util.ArrayList;

/**
 * Process-wide cache of the signed-in user's tags and users. The store is created on first use by
 * ensureInitialized; the login screen empties both lists so nothing from an earlier session stays.
 */
public final class SessionCache {
    private static SessionCache instance;

    public Store store;

    private SessionCache() {
    }

    public static synchronized SessionCache getInstance() {
        if (instance == null) {
            instance = new SessionCache();
        }
        return instance;
    }

    public synchronized void ensureInitialized() {
        if (store == null) {
            store = new Store();
        }
    }

    public static final class Store {
        public final ArrayList<Object> tags = new ArrayList<>();
        public final ArrayList<Object> users = new ArrayList<>();
    }
}
