package tr.com.obbetec.invidyo;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.media3.common.Player;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.api.ServerStatusThread;
import app.http.HttpHelper;
import camera.CameraStandIn;
import server.StandInServer;
import server.Store;
import tr.com.obbetec.invidyo.activity.AccountActivity;
import tr.com.obbetec.invidyo.activity.SplashV2Activity;
import tr.com.obbetec.invidyo.activity.StartupV2Activity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the stand-in server with fresh data, the app's start, and waiting on it. */
final class StandIn {

    /** The running server's data, emptied, with the app's own per-process state forgotten too. */
    static Store server() throws Exception {
        Store store = StandInServer.start().store;
        store.clear();
        HttpHelper.cookieStore.cookies.clear();
        ServerStatusThread.lastCheckTime.set(0L);
        InvidyoApplication.userId = "";
        InvidyoApplication.initialized = false;
        app.http.CameraRepository.cameraCacheTime.set(0L);
        app.http.CameraRepository.cameraCache.clear();
        app.http.CameraRepository.videoListCache.clear();
        // On a device FirebaseInitProvider does this at the process's start; Robolectric starts no providers.
        if (com.google.firebase.FirebaseApp.getApps(org.robolectric.RuntimeEnvironment.getApplication()).isEmpty()) {
            com.google.firebase.FirebaseApp.initializeApp(org.robolectric.RuntimeEnvironment.getApplication());
        }
        // FileProvider keeps its authority's roots (the app's data directories) in a static cache, made once per
        // process on a device; Robolectric gives each test new directories.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Picasso.get() takes its context from its provider, which the device starts at the process's start.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "tr.com.obbetec.invidyo.com.squareup.picasso");
        // Android grants the manifest's normal permissions at install; Robolectric grants none (Segment checks INTERNET).
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        // The user allowed notifications when the main screen first asked (PushTest asks).
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        return store;
    }

    /** An account whose login the app has stored, as after an earlier sign-in. */
    static Store.Account account(Store store) {
        Store.Account account = store.addAccount("parent@mail.example", "Secret#12");
        InvidyoApplication.setUsername("parent@mail.example");
        InvidyoApplication.setPassword("Secret#12");
        return account;
    }

    /** The camera stand-in reads the setup QR text the app draws (qrData + setupKey + qrData2) and registers. */
    static void register(Store.Account account, String serial, String model, String name) throws Exception {
        String qr = "false:" + account.id + ":" + name.replace(" ", "%20") + ":" + account.id + "-" + serial.substring(0, 4).toLowerCase() + "||x|x|0|x|x|x|x";
        String[] parsed = CameraStandIn.parseQr(qr);
        assertEquals(name, parsed[0]);
        assertEquals("FINISHED", CameraStandIn.register(CameraStandIn.DEFAULT_SERVER, parsed[1], serial, model, parsed[0]));
    }

    /** The camera stand-in sends a record of that kind from that camera, with the fields given as name, value, … */
    static String record(String serial, String kind, String... fields) throws Exception {
        java.util.Map<String, String> record = new java.util.LinkedHashMap<>();
        record.put("serial", serial);
        record.put("kind", kind);
        for (int i = 0; i < fields.length; i += 2) {
            record.put(fields[i], fields[i + 1]);
        }
        return CameraStandIn.send(CameraStandIn.DEFAULT_SERVER, record);
    }

    /**
     * The clip the camera stand-in sends (an event's, a summary video's, a stream segment), Base64 as a
     * record's NAME.data field: clip.ts beside the tests, two seconds of MPEG-TS (H.264 160x90 and AAC),
     * made once with ffmpeg's testsrc and sine sources.
     */
    static String clip() throws java.io.IOException {
        try (java.io.InputStream in = StandIn.class.getResourceAsStream("/clip.ts")) {
            return java.util.Base64.getEncoder().encodeToString(in.readAllBytes());
        }
    }

    /** Waits until the player (once there is one) has its clip ready to play: a clip it can't play ends in an error instead. */
    static void plays(java.util.function.Supplier<Player> player) throws InterruptedException {
        waitFor(() -> player.get() != null && player.get().getPlaybackState() == Player.STATE_READY);
    }

    /** From the app's start (stored login) to the main screen LaunchRouteTask opens, settled. */
    static WatchCameraActivity main() throws Exception {
        StartupV2Activity startup = StandIn.start();
        Intent next = started(startup);
        assertEquals(WatchCameraActivity.class.getName(), next.getComponent().getClassName());
        WatchCameraActivity main = Robolectric.buildActivity(WatchCameraActivity.class, next).setup().get();
        waitFor(() -> main.currentFragmentTag != null);
        settle(10);
        return main;
    }

    /** The main screen's side menu opens that item's screen, left running until its loads settle. */
    static <T extends android.app.Activity> T open(WatchCameraActivity main, int item, Class<T> screen) throws Exception {
        main.findViewById(R.id.menu_button).performClick();
        settle(2);
        main.findViewById(R.id.top_menu_wrapper).findViewById(item).performClick();
        settle(2);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, next).setup().get();
        settle(30);
        return activity;
    }

    /** The account screen's log-out, as the user reaches it: side menu, Account, its account section, Log out. */
    static AccountActivity logOut(WatchCameraActivity main) throws Exception {
        AccountActivity account = open(main, R.id.account_button_wrapper, AccountActivity.class);
        account.findViewById(R.id.expandable_layout_accountinfo_header).performClick();
        settle(10);
        account.logoutButton.performClick();
        return account;
    }

    static Fragment top(WatchCameraActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** SplashV2Activity, then the StartupV2Activity it opens, left running until its start settles. */
    static StartupV2Activity start() throws Exception {
        SplashV2Activity splash = Robolectric.buildActivity(SplashV2Activity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        StartupV2Activity startup = Robolectric.buildActivity(StartupV2Activity.class, next).setup().get();
        settle(20);
        return startup;
    }

    /**
     * Runs the main looper, its clock advanced 50 ms a step, for that many steps of 50 ms of real
     * time (TimeUnit's sleep: the sandbox turns Thread.sleep into a jump of its clock), letting the
     * app's background threads and the server work.
     */
    static void settle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            TimeUnit.MILLISECONDS.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 400);
            settle(1);
        }
    }

    /** Waits for the next activity the given one starts. */
    static Intent started(android.app.Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static void click(StartupV2Activity activity, int id) throws InterruptedException {
        View view = activity.findViewById(id);
        view.performClick();
        settle(4);
    }

    static void type(StartupV2Activity activity, int id, String text) {
        ((android.widget.EditText) activity.findViewById(id)).setText(text);
    }
}
