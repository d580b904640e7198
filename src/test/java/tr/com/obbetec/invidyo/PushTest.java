/*
 * Drives the app's push handling under Robolectric. Each test builds an account on
 * StandIn.server() and hands FCM data maps to deliver, which runs
 * InvidyoMessagingService.onMessageReceived. deliver then fetches the posted Notification back
 * from the shadow NotificationManager by the id that notificationId derives from the message's id
 * and title. Tests check the channel and texts. They open each PendingIntent's saved intent and
 * either call the named receiver's onReceive directly or build the activities the intent starts.
 * ShadowFirebaseMessaging keeps the token in a static field, and getToken answers whatever that
 * field holds when it is called. stopServer shuts server.StandInServer down once, after every test
 * of the class.
 */
package tr.com.obbetec.invidyo;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import app.http.HttpHelper;
import app.ui.SummaryFragment;
import server.Store;
import tr.com.obbetec.invidyo.activity.StartupV2Activity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;
import tr.com.obbetec.invidyo.notification.DeleteReceiver;
import tr.com.obbetec.invidyo.notification.InvidyoMessagingService;
import tr.com.obbetec.invidyo.notification.SleepLogActionReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tr.com.obbetec.invidyo.StandIn.account;
import static tr.com.obbetec.invidyo.StandIn.register;
import static tr.com.obbetec.invidyo.StandIn.settle;
import static tr.com.obbetec.invidyo.StandIn.started;
import static tr.com.obbetec.invidyo.StandIn.waitFor;

/** Push alerts, their actions and the push token, as FCM and Android hand them to the app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushTest.ShadowFirebaseMessaging.class)
public class PushTest {

    /** FCM's token fetch, which needs Google's own service: answers the token a test chose. */
    @Implements(FirebaseMessaging.class)
    public static class ShadowFirebaseMessaging {
        /**
         * Read on every getToken call, so a test must set it before the app asks for a token; the
         * token test sets it to the same value it passes to onNewToken, so both paths agree.
         */
        static String token = "push-token-1";

        @Implementation
        protected Task<String> getToken() {
            // The Task is already completed with the token, so the app's completion listeners get
            // it without any call to the real service.
            return Tasks.forResult(token);
        }
    }

    @AfterClass
    public static void stopServer() {
        // Runs once, after the last test of this class, so the server does not keep running into
        // the next test class.
        server.StandInServer.stop();
    }

    /** FCM delivers a data message (pairs of key, value) to the service; the notification it posted. */
    private static Notification deliver(String... pairs) {
        // The arguments are read two at a time, key then value; an odd count throws on the last
        // key, and a repeated key keeps its later value.
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        // setupService creates the service and runs its onCreate before the message is handed in;
        // the sender address only satisfies RemoteMessage.Builder.
        Robolectric.setupService(InvidyoMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build());
        // The message's own id and title select the notification. For example, id "42" with title
        // "TEMPERATURE" looks up notificationId(42, "TEMPERATURE"). A missing "id" pair makes
        // Long.valueOf throw NumberFormatException.
        return shadowOf(manager()).getNotification(InvidyoMessagingService.notificationId(Long.valueOf(data.get("id")), data.get("title")));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static NotificationManager manager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Intent saved(PendingIntent intent) {
        // Gives the intent the PendingIntent wraps without firing it, so tests can read its
        // component and extras.
        return shadowOf(intent).getSavedIntent();
    }

    private static String now() {
        // Wall-clock milliseconds as text, the form the messages' "time" and the sleep logs'
        // "prepStart" carry.
        return String.valueOf(System.currentTimeMillis());
    }

    @Test
    public void aSummaryAlertOpensItsCameraOnTheSummaryScreen() throws Exception {
        Store store = StandIn.server();
        Store.Account account = account(store);
        register(account, "A1B2C3D4E5F6", "INV400", "Nursery");
        register(account, "B2C3D4E5F6A1", "INV400", "Bedroom");
        // The second camera is chosen so that the test shows the tap opens the camera the alert
        // names, not simply the first one.
        String id = account.cameras.get(1).get("id");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 bitmap, sent as Base64-encoded PNG in the "image" pair; the large-icon
        // assertion shows the service decoded it.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);

        Notification alert = deliver("title", "SUMMARY_READY", "text", "Bedroom", "id", id, "time", now(),
                "eventDetails", "3 cries, 2 hours of sleep", "image", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        assertEquals("invidyo_channel_summary", alert.getChannelId());
        assertNotNull(manager().getNotificationChannel("invidyo_channel_summary"));
        // The title is the camera name from "text", then " - ", then the summary string;
        // "eventDetails" becomes the body text.
        assertEquals("Bedroom - " + app().getString(R.string.gcm_summary), alert.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("3 cries, 2 hours of sleep", alert.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(alert.getLargeIcon());

        // Tapped: the app starts at the camera the alert names, on its summary.
        alert.contentIntent.send();
        // Firing contentIntent makes the shadow application record the activity it starts, and
        // that is read here as the tap's intent.
        Intent tap = shadowOf(app()).getNextStartedActivity();
        // Each activity is built from the intent that started(...) yields for the activity before
        // it: startup, then the main screen, then the camera screen.
        StartupV2Activity startup = Robolectric.buildActivity(StartupV2Activity.class, tap).setup().get();
        WatchCameraActivity main = Robolectric.buildActivity(WatchCameraActivity.class, started(startup)).setup().get();
        WatchCameraActivity camera = Robolectric.buildActivity(WatchCameraActivity.class, started(main)).setup().get();
        // The summary fragment is awaited by polling rather than asserted at once.
        waitFor(() -> StandIn.top(camera) instanceof SummaryFragment);
        assertEquals("Bedroom", camera.currentResource.title);
        assertEquals("summary", camera.currentFragmentTag);
    }

    @Test
    public void eachAlertTypeHasItsChannelAndOpensItsCamera() throws Exception {
        Store store = StandIn.server();
        Store.Account account = account(store);
        register(account, "A1B2C3D4E5F6", "INV400", "Nursery");
        String id = account.cameras.get(0).get("id");
        // Pairs of alert title and expected channel; COUGHING, TEMPERATURE and HUMIDITY all map to
        // invidyo_channel_1.
        String[][] alerts = {{"CRY", "invidyo_channel_cry"}, {"COUGHING", "invidyo_channel_1"},
                {"FACE", "invidyo_channel_face"}, {"TEMPERATURE", "invidyo_channel_1"},
                {"HUMIDITY", "invidyo_channel_1"}, {"CAMERA_CONNECTED", "invidyo_channel_connection"}};
        for (String[] type : alerts) {
            // Every type gets the same sensor pairs, so sensor alerts have a value to show and the
            // other types simply carry them unused.
            Notification alert = deliver("title", type[0], "text", "Nursery", "id", id, "time", now(),
                    "eventDetails", "HIGH", "sensorValue", "31", "sensorUnit", "°C");
            // type[0] is the assertion message, so a failure names the alert type that broke.
            assertEquals(type[0], type[1], alert.getChannelId());
            assertNotNull(type[0], manager().getNotificationChannel(type[1]));
            Intent tap = saved(alert.contentIntent);
            // Each alert type opens InvidyoApplication.notificationActivity and carries the
            // camera's stream id and its own title as extras.
            assertEquals(InvidyoApplication.notificationActivity.getName(), tap.getComponent().getClassName());
            assertEquals(type[0], id, tap.getStringExtra("notificationStreamId"));
            assertEquals(type[0], tap.getStringExtra("notificationType"));
        }
        // The lookup uses TEMPERATURE's id, yet it finds humidity's text.
        Notification temperature = shadowOf(manager()).getNotification(InvidyoMessagingService.notificationId(Long.valueOf(id), "TEMPERATURE"));
        // The three sensors share one notification: the humidity alert replaced the temperature one.
        assertEquals("Nursery - " + app().getString(R.string.humidity) + " 31%", temperature.extras.getString(Notification.EXTRA_TITLE));

        // A sensor alert without its value shows nothing new, nor does any alert once nobody is signed in.
        manager().cancelAll();
        deliver("title", "TEMPERATURE", "text", "Nursery", "id", id, "time", now(), "eventDetails", "HIGH");
        // Only the CRY delivery follows the empty username; the TEMPERATURE delivery before it
        // still has a user, so each case is tested on its own.
        InvidyoApplication.setUsername("");
        deliver("title", "CRY", "text", "Nursery", "id", id, "time", now());
        assertEquals(0, shadowOf(manager()).size());
    }

    /** A camera's sleep log in progress (prepared, not asleep yet), as the sleep screen keeps it. */
    private static Store.Record sleepLog(Store store, Store.Account account, int camera) {
        // Adds a "sleeplog" record under the camera's category with only streamid and prepStart;
        // the tests later wait for "sleepStart" to appear on it.
        return store.addRecord(account.cameras.get(camera).get("category"), "sleeplog",
                Map.of("streamid", account.cameras.get(camera).get("id"), "prepStart", now()));
    }

    private static Notification sleepAlert(Store.Account account, int camera, Store.Record log) {
        // eventDetails is "<record id>:PREP:<millis>", for example "5:PREP:1000". This lets the
        // alert's actions refer back to that exact log.
        return deliver("title", "SLEEP_LOG_UPDATE", "text", "Nursery", "id", account.cameras.get(camera).get("id"),
                "time", now(), "eventDetails", log.id + ":PREP:" + now());
    }

    @Test
    public void sleepAlertActionsLogSleepWakeUpAndDismiss() throws Exception {
        Store store = StandIn.server();
        Store.Account account = account(store);
        register(account, "A1B2C3D4E5F6", "INV400", "Nursery");
        started(StandIn.start());
        Store.Record log = sleepLog(store, account, 0);
        Notification alert = sleepAlert(account, 0, log);
        // A sleep update uses its own channel and titles itself with the prep-sleep text rather
        // than the camera name.
        assertEquals("invidyo_channel_sleep_timer", alert.getChannelId());
        assertEquals(app().getString(R.string.gcm_prep_sleep_text), alert.extras.getString(Notification.EXTRA_TITLE));
        // Two actions, in this order: start sleep first, wake up second.
        assertEquals(2, alert.actions.length);

        // "Start sleep": Android delivers the action's broadcast to SleepLogActionReceiver.
        Intent sleep = saved(alert.actions[0].actionIntent);
        assertEquals(SleepLogActionReceiver.class.getName(), sleep.getComponent().getClassName());
        new SleepLogActionReceiver().onReceive(app(), sleep);
        // Passes only once the receiver's work has written "sleepStart" into the server-side
        // record.
        waitFor(() -> log.fields.containsKey("sleepStart"));

        // "Wake up" opens the app at the camera with the wake panel.
        Intent wake = saved(alert.actions[1].actionIntent);
        assertEquals(InvidyoApplication.notificationActivity.getName(), wake.getComponent().getClassName());
        assertTrue(wake.getBooleanExtra("wakePanel", false));
        assertEquals(account.cameras.get(0).get("id"), wake.getStringExtra("notificationStreamId"));

        // Dismissed: DeleteReceiver forgets the alert's entry.
        Intent dismissed = saved(alert.deleteIntent);
        assertEquals(DeleteReceiver.class.getName(), dismissed.getComponent().getClassName());
        // The default of -1 means a missing extra matches no entry, so the next assertion fails.
        long entry = dismissed.getLongExtra("detailId", -1);
        // The entry must exist before dismissal, so that noneMatch afterwards shows it was
        // DeleteReceiver that removed it.
        assertTrue(InvidyoApplication.timerEntries.stream().anyMatch(e -> e.getStreamId() == entry));
        new DeleteReceiver().onReceive(app(), dismissed);
        assertTrue(InvidyoApplication.timerEntries.stream().noneMatch(e -> e.getStreamId() == entry));
    }

    @Test
    public void startSleepOnAnEarlierAlertStartsThatCamerasSleepLog() throws Exception {
        Store store = StandIn.server();
        Store.Account account = account(store);
        register(account, "A1B2C3D4E5F6", "INV400", "Nursery");
        register(account, "B2C3D4E5F6A1", "INV400", "Bedroom");
        Store.Record nursery = sleepLog(store, account, 0);
        Store.Record bedroom = sleepLog(store, account, 1);
        Notification first = sleepAlert(account, 0, nursery);
        sleepAlert(account, 1, bedroom);
        // "Start sleep" on the nursery's alert, shown beside the bedroom's.
        new SleepLogActionReceiver().onReceive(app(), saved(first.actions[0].actionIntent));
        // Waits for a change to either log, so a start recorded on the wrong camera shows up as a
        // failed assertion rather than a long wait on the nursery alone.
        waitFor(() -> nursery.fields.containsKey("sleepStart") || bedroom.fields.containsKey("sleepStart"));
        assertFalse(bedroom.fields.containsKey("sleepStart"));
        assertTrue(nursery.fields.containsKey("sleepStart"));
    }

    @Test
    public void startSleepLogsInAgainOnceWhenTheSessionIsGone() throws Exception {
        Store store = StandIn.server();
        Store.Account account = account(store);
        register(account, "A1B2C3D4E5F6", "INV400", "Nursery");
        Store.Record log = sleepLog(store, account, 0);
        // The app's process was started by the alert: no session yet.
        assertTrue(HttpHelper.cookieStore.cookies.isEmpty());
        new SleepLogActionReceiver().onReceive(app(), saved(sleepAlert(account, 0, log).actions[0].actionIntent));
        waitFor(() -> log.fields.containsKey("sleepStart"));
        // The server answers "true" here only if the receiver's work left a valid session in the
        // cookie store.
        assertEquals("true", HttpHelper.sendPost(null, "https://service.example/vms/seam/resource/isloggedin2", null, null));
    }

    @Test
    public void theTokenIsRegisteredAfterLoginAndDroppedAtLogout() throws Exception {
        Store store = StandIn.server();
        Store.Account account = account(store);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app());
        // FCM hands out a new token before the app signs in: it is kept.
        ShadowFirebaseMessaging.token = "push-token-2";
        Robolectric.setupService(InvidyoMessagingService.class).onNewToken("push-token-2");
        // A token received before sign-in is stored under "registration_id" but not sent, so the
        // account still has none.
        waitFor(() -> "push-token-2".equals(preferences.getString("registration_id", "")));
        assertNull(account.pushToken);

        WatchCameraActivity main = StandIn.main();
        // Opening the main screen signed in sends the stored token to the account;
        // "registration_id_synced" then records the token that was sent.
        waitFor(() -> "push-token-2".equals(account.pushToken));
        waitFor(() -> "push-token-2".equals(preferences.getString("registration_id_synced", "")));

        started(StandIn.logOut(main));
        // Logging out clears the token both on the account and in "registration_id".
        assertNull(account.pushToken);
        assertEquals("", preferences.getString("registration_id", ""));
    }

    @Test
    public void onAndroid13TheMainScreenAsksToPostNotifications() throws Exception {
        Store store = StandIn.server();
        register(account(store), "A1B2C3D4E5F6", "INV400", "Nursery");
        // The user declined once: the rationale panel comes first, its button asks.
        shadowOf(app()).denyPermissions("android.permission.POST_NOTIFICATIONS");
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS", true);
        WatchCameraActivity main = StandIn.main();
        View panel = main.findViewById(R.id.notification_permission_rationale_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Nothing may be requested before the button is pressed.
        assertNull(shadowOf(main).getLastRequestedPermission());
        main.findViewById(R.id.notification_permission_button).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // Pressing the button hides the panel and requests POST_NOTIFICATIONS with request code
        // 112.
        assertEquals(112, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }
}
