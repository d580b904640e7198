/*
 * Process-wide state for the app, kept in static fields so any class can reach it once onCreate
 * has stored the instance. onCreate records the instance and the debuggable flag and creates the
 * notification channels; initialize, called later, connects analytics, support and billing. The
 * session accessors read and write the default SharedPreferences through prefs(), which needs
 * instance to be set first. The billing listener adds purchases to purchaseCache, and
 * getDeviceType looks cameras up in cachedItems, each list locked on itself. logEvent either hands
 * an event to a BaseActivity or sends it straight to Firebase and Segment.
 */
package tr.com.obbetec.invidyo;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.compat.CompatChannelHelper;
import app.compat.CompatHelper;
import app.model.CryInsightCard;
import app.model.Settings;
import app.model.WeatherReport;
import timer.TimerEntry;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.StartupV2Activity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;
import zendesk.core.Zendesk;
import zendesk.support.Support;

/**
 * The application: holds the application context, the signed-in session (kept in the default
 * SharedPreferences under the keys LogoutTask clears), the billing client and the analytics
 * helpers.
 */
public class InvidyoApplication extends Application {

    /**
     * Set in onCreate; prefs(), isServiceRunning and logEvent all read it, so they need onCreate
     * to have run first.
     */
    public static InvidyoApplication instance;
    /**
     * Set to true as the first step of initialize; nothing here sets it back.
     */
    public static boolean initialized = false;
    public static boolean debugMode = false;

    public static Analytics analytics;
    public static BillingClient billingClient;
    /**
     * True only while the billing connection reports OK, and written only from the billing
     * client's connection callbacks.
     */
    public static boolean billingEnabled = false;

    public static String userId = "";
    public static String userToken = "";
    public static String domainId;
    public static String secondaryUserId;
    public static String partnerId;
    public static Long firstSetupTs;
    public static Long lastTraitsSync;
    public static Long lastConnectionWarningTime;
    public static WeatherReport profile = new WeatherReport();
    public static Object account;

    public static String sessionInfo = "";
    public static String sessionDetails = "";
    public static Object pendingLogin;
    public static Object pendingSetup;
    public static Object pendingPurchase;

    public static boolean purchaseCompleted = false;
    public static Boolean purchaseSyncInProgress = Boolean.FALSE;
    public static boolean restartPending = false;
    /**
     * The billing listener adds to this list while holding this list's own monitor.
     */
    public static final ArrayList<Purchase> purchaseCache = new ArrayList<>();
    public static final ArrayList<String> purchasePlanIds = new ArrayList<>();
    public static final ArrayList<String> subscriptionProductIds = new ArrayList<>();
    public static final ArrayList<String> selectedSerials = new ArrayList<>();

    /**
     * getDeviceType scans this list while holding its own lock.
     */
    public static final ArrayList<Settings> cachedItems = new ArrayList<>();
    public static final ArrayList pendingNotifications = new ArrayList();
    public static final ArrayList<TimerEntry> timerEntries = new ArrayList<>();

    public static final Class mainActivityClass = WatchCameraActivity.class;
    public static final Class notificationActivity = StartupV2Activity.class;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // True when the installed build has FLAG_DEBUGGABLE set, false otherwise.
        debugMode = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Facebook's init provider is not merged into this manifest, so the SDK starts here.
        FacebookSdk.sdkInitialize(this);
        // Channels are created at process start so they exist before any notification is posted.
        createNotificationChannels();
    }

    /**
     * The channels InvidyoMessagingService posts on (from Android 8 a notification on a channel
     * that doesn't exist is dropped): cry, face and FCM's fallback from their compat helpers, and
     * the other ids it names; StartStreamService's background audio posts on the playback one.
     */
    private void createNotificationChannels() {
        // NotificationChannel exists only from Android 8 (API 26); before that notifications carry
        // no channel, so nothing is created.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = getSystemService(NotificationManager.class);
        List<NotificationChannel> channels = new ArrayList<>();
        channels.add(CompatChannelHelper.createCryChannel());
        channels.add(CompatHelper.createFaceChannel());
        channels.add(CompatChannelHelper.createMiscChannel());
        // Each row is {channel id, user-visible name}; all six get default importance.
        String[][] others = {{"invidyo_channel_1", "Alerts"}, {"invidyo_channel_smile", "Smile"},
                {"invidyo_channel_connection", "Connection"}, {"invidyo_channel_summary", "Summary"},
                {"invidyo_channel_sleep_timer", "Sleep timer"}, {"invidyo_channel_playback", "Playback"}};
        for (String[] channel : others) {
            channels.add(new NotificationChannel(channel[0], channel[1], NotificationManager.IMPORTANCE_DEFAULT));
        }
        for (NotificationChannel channel : channels) {
            // Notifications ask for the default lights (InvidyoMessagingService)
            CompatChannelHelper.enableLights(channel);
            // Creating a channel whose id already exists does not reset the user's settings for
            // it, so this can run on every start.
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Connects analytics, the support service and the billing client once per process
     * (BaseActivity.onResume).
     */
    public void initialize() {
        initialized = true;
        analytics = Analytics.with(this);
        // The support service's app ids were not part of the sources.
        Zendesk.INSTANCE.init(this, "https://help.example", "ZENDESK_APP_ID_PLACEHOLDER", "ZENDESK_CLIENT_ID_PLACEHOLDER");
        Support.INSTANCE.init(Zendesk.INSTANCE);
        // The listener receives the result of every purchase flow started on this client.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // Only an OK result with a non-null list changes state; cancelled or failed flows
                // leave the cache and purchaseCompleted as they were.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    synchronized (purchaseCache) {
                        purchaseCache.addAll(purchases);
                    }
                    // Nothing in this class clears this flag again.
                    purchaseCompleted = true;
                }
            }
        }).build();
        // The connection is asynchronous, so billingEnabled stays false until
        // onBillingSetupFinished reports OK.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                billingEnabled = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnect is attempted here; billingEnabled stays false until a later
                // connection reports OK.
                billingEnabled = false;
            }
        });
    }

    /**
     * Every session accessor goes through this default preferences file; writes use apply, so the
     * new value is visible at once and saved to disk in the background.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(instance);
    }

    // Session: the username is the account's email.
    public static String getUsername() {
        return prefs().getString("invidyoUsername", "");
    }

    public static void setUsername(String username) {
        prefs().edit().putString("invidyoUsername", username).apply();
    }

    public static String getPassword() {
        return prefs().getString("invidyoPassword", "");
    }

    public static void setPassword(String password) {
        prefs().edit().putString("invidyoPassword", password).apply();
    }

    /** "google", "facebook" or "" for a password login. */
    public static String getLoginType() {
        return prefs().getString("socialPlatform", "");
    }

    public static void setLoginType(String loginType) {
        prefs().edit().putString("socialPlatform", loginType).apply();
    }

    public static String getToken() {
        // Unlike the other getters this defaults to null, so a token that was never stored can be
        // told apart from an empty one.
        return prefs().getString("socialAccessToken", null);
    }

    public static void setToken(String token) {
        prefs().edit().putString("socialAccessToken", token).apply();
    }

    public static void setRegistrationId(String registrationId) {
        prefs().edit().putString("registration_id", registrationId).apply();
    }

    public static void setSyncedRegistrationId(String registrationId) {
        prefs().edit().putString("registration_id_synced", registrationId).apply();
    }

    public static void setDeviceMode(String deviceMode) {
        prefs().edit().putString("deviceMode", deviceMode).apply();
    }

    public static void setAccount(Object newAccount) {
        account = newAccount;
    }

    /** Drops the stored login so the next start asks for it again. */
    public static void clearSession(Object unused) {
        // Only the four login keys are removed; tutorial state, hidden event types, registration
        // ids and device mode stay.
        prefs().edit().remove("invidyoUsername").remove("invidyoPassword").remove("socialPlatform").remove("socialAccessToken").apply();
    }

    public static void setTutorialDone(Boolean done) {
        prefs().edit().putBoolean("tutorialDone", done.booleanValue()).apply();
    }

    public static boolean isTutorialDone() {
        return prefs().getBoolean("tutorialDone", false);
    }

    public static ArrayList<CryInsightCard.EventType> getHiddenEventTypes() {
        ArrayList<CryInsightCard.EventType> types = new ArrayList<>();
        // Stored as enum names joined by commas; an empty string splits into one empty element,
        // which the length check skips, giving an empty list.
        String stored = prefs().getString("hiddenEventTypes", "");
        for (String name : stored.split(",")) {
            if (name.length() > 0) {
                // valueOf throws IllegalArgumentException for a stored name that is not an
                // EventType constant.
                types.add(CryInsightCard.EventType.valueOf(name));
            }
        }
        return types;
    }

    public static void setHiddenEventTypes(ArrayList<CryInsightCard.EventType> types) {
        StringBuilder stored = new StringBuilder();
        for (CryInsightCard.EventType type : types) {
            // A comma goes only between names, so two types become their two names with one comma
            // between them, and an empty list becomes an empty string.
            if (stored.length() > 0) {
                stored.append(',');
            }
            stored.append(type.name());
        }
        prefs().edit().putString("hiddenEventTypes", stored.toString()).apply();
    }

    /** The special type code (BaseActivity.getSpecialTypeCode) of the listed camera with this id, 0 if unknown. */
    public static int getDeviceType(Long id) {
        // The first camera whose non-null id equals the given id wins; a null argument matches
        // nothing, because Long.equals(null) is false.
        synchronized (cachedItems) {
            for (Settings camera : cachedItems) {
                if (camera.id != null && camera.id.equals(id)) {
                    return BaseActivity.getSpecialTypeCode(camera);
                }
            }
        }
        return 0;
    }

    public static boolean isForeground() {
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills processInfo for the calling process, so this reports whether the
        // app's own process has foreground importance.
        ActivityManager.getMyMemoryState(processInfo);
        return processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static boolean isServiceRunning(String className) {
        ActivityManager manager = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the fully qualified class name of each running service reported by the system
        // with the given name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void logEvent(String eventName, Object source) {
        logEvent(eventName, source, null);
    }

    /**
     * Sends the event to Firebase and Segment. A BaseActivity source sends it itself (adding the
     * current camera's properties); a Map source is taken as the parameters.
     */
    public static void logEvent(String eventName, Object source, Map params) {
        // A Map passed as source is used as the parameters only when no explicit params were
        // given.
        if (params == null && source instanceof Map) {
            params = (Map) source;
        }
        // The BaseActivity gets a copy of params, so changes it makes do not reach the caller's
        // map.
        if (source instanceof BaseActivity) {
            ((BaseActivity) source).trackEvent(eventName, params == null ? null : new HashMap(params));
            return;
        }
        Bundle bundle = null;
        Properties properties = null;
        if (params != null) {
            bundle = new Bundle();
            properties = new Properties();
            for (Object key : params.keySet()) {
                Object value = params.get(key);
                // Only Integer, Long and String values go into the Firebase bundle; others still
                // go to Segment. For example {count: 3, flag: true} gives a bundle with count
                // alone and properties with both.
                if (value instanceof Integer) {
                    bundle.putInt(String.valueOf(key), ((Integer) value).intValue());
                } else if (value instanceof Long) {
                    bundle.putLong(String.valueOf(key), ((Long) value).longValue());
                } else if (value instanceof String) {
                    bundle.putString(String.valueOf(key), (String) value);
                }
                properties.put(String.valueOf(key), value);
            }
        }
        // With no params the bundle stays null, and the event is logged without parameters.
        FirebaseAnalytics.getInstance(instance).logEvent(eventName, bundle);
        if (properties == null) {
            Analytics.with(instance).track(eventName);
        } else {
            Analytics.with(instance).track(eventName, properties);
        }
    }

    public static void logException(Throwable e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }
}
