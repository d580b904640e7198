/*
 * Robolectric tests that drive WatchCameraActivity against a server store, with each test first
 * registering an account and camera and posting records through CameraStandIn. They then check the
 * event strip, the glance cards, the date picker, deleting, the summary list, saving to the
 * gallery, sharing and link targets. The helpers liveView, send, download and openLink hold the
 * shared set-up. They fill the instance fields store, main and now, which the assertions then
 * read. The server is stopped once, after the last test of the class.
 */
package tr.com.obbetec.invidyo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.api.InvidyoApi;
import app.ui.LiveViewFragment;
import app.ui.SetTimeBottomSheet;
import app.ui.SummaryFragment;
import camera.CameraStandIn;
import server.Store;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.InAppSubscriptionActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tr.com.obbetec.invidyo.StandIn.settle;
import static tr.com.obbetec.invidyo.StandIn.top;
import static tr.com.obbetec.invidyo.StandIn.waitFor;

/** The events and recordings a camera sent (through the camera stand-in), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * Registered as the camera in every test and put in every record send posts; the link test
     * expects currentResource.category to equal it.
     */
    private static final String SERIAL = "A1B2C3D4E5F6";
    /**
     * Milliseconds in a minute; every record time is built as now minus a whole number of minutes.
     */
    private static final long MINUTE = 60_000L;
    /** The types the camera sends in turn, newest first. */
    private static final String[] TYPES = {"cry", "face", "motion"};

    /**
     * Set by liveView or by a test's own set-up before any assertion reads it.
     */
    private Store store;
    private WatchCameraActivity main;
    /**
     * Captured once, before any record is sent, so expected timestamps can be compared exactly
     * with what the app loads.
     */
    private long now;

    /**
     * Runs once after all tests of the class, not after each one.
     */
    @AfterClass
    public static void stopServer() {
        server.StandInServer.stop();
    }

    /** A camera that sent count events, one every 10 minutes before now, and the app started on it. */
    private LiveViewFragment liveView(int count) throws Exception {
        // Same set-up with no plan, so the camera stays unpaid.
        return liveView(count, null);
    }

    /** The same, with the camera subscribed to that plan (a Play product id) if one is given. */
    private LiveViewFragment liveView(int count, String plan) throws Exception {
        // A fresh store per call; the account, the camera and any subscription are created on it.
        store = StandIn.server();
        Store.Account account = StandIn.account(store);
        StandIn.register(account, SERIAL, "INV400", "Nursery");
        // Subscribed only when a plan is given; with null the camera keeps the unpaid history the
        // first test relies on.
        if (plan != null) {
            store.subscribe(account.email, plan, SERIAL);
        }
        now = System.currentTimeMillis();
        // Types cycle through TYPES: i=1 is a cry at now-10min, i=2 a face at now-20min, i=3 a
        // motion at now-30min, i=4 a cry again at now-40min, so the newest event is always a cry.
        for (int i = 1; i <= count; i++) {
            send("event", TYPES[(i - 1) % TYPES.length], now - i * 10 * MINUTE, null);
        }
        // The app is started only after the records are sent, so its first load already sees them.
        main = StandIn.main();
        LiveViewFragment watch = (LiveViewFragment) top(main);
        // Waits until the first page has arrived and loading has finished; settle then lets the
        // pending UI work run before the caller asserts.
        waitFor(() -> !watch.events.isEmpty() && !watch.loadingFlag.get());
        settle(4);
        return watch;
    }

    /** What a camera sends: a record of a kind with a snapshot and a clip it calls 12 seconds long. */
    private static void send(String kind, String type, long time, String summary) throws Exception {
        // Insertion order is kept, so the fields go out in the order they are put.
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("serial", SERIAL);
        fields.put("kind", kind);
        fields.put("type", type);
        // Epoch milliseconds as a decimal string.
        fields.put("time", String.valueOf(time));
        fields.put("duration", "12");
        fields.put("image", "snap.jpg");
        // A fixed four-byte payload, Base64-encoded like the clip data.
        fields.put("image.data", Base64.getEncoder().encodeToString(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9}));
        fields.put("clip", "clip.ts");
        fields.put("clip.data", StandIn.clip());
        // Only summary videos carry this field; the tests pass "true".
        if (summary != null) {
            fields.put("summary", summary);
        }
        CameraStandIn.send(CameraStandIn.DEFAULT_SERVER, fields);
    }

    @Test
    public void theStripShowsEventsNewestFirstWithGlanceCardsAndLoadsOlderOnesOnScroll() throws Exception {
        // 25 events span now-10min to now-250min, more than one page.
        LiveViewFragment watch = liveView(25);
        // A cry 49 hours old: past the unpaid camera's 24 hours of history, so scrolling never reaches it.
        send("event", "cry", now - 49 * 60 * MINUTE, null);
        // Only the first page is loaded at start.
        assertEquals(LiveViewFragment.PAGE_SIZE, watch.events.size());
        for (int i = 0; i < watch.events.size(); i++) {
            // Index i holds the event sent at now-(i+1)*10min; index 0 is now-10min, which is
            // newest first.
            assertEquals(now - (i + 1) * 10 * MINUTE, (long) watch.events.get(i).timestamp);
        }
        assertEquals(InvidyoApi.EventType.CRY, watch.events.get(0).tags.get(0));
        assertEquals(InvidyoApi.EventType.FACE, watch.events.get(1).tags.get(0));
        // Each row shows its event's own time.
        waitFor(() -> watch.eventList.findViewHolderForAdapterPosition(0) != null);
        assertEquals(BaseActivity.timeWithSecondsFormat.format(now - 10 * MINUTE),
                ((TextView) watch.eventList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.eventTime)).getText().toString());

        // One glance card per type of the last 24 hours, the newest type first.
        waitFor(() -> watch.recentCardsContainer.getChildCount() == 3);
        assertEquals(View.VISIBLE, watch.rootView.findViewById(R.id.recent_information_panel).getVisibility());
        // Three types in the last 24 hours give three cards in the order cry, face, then motion
        // shown under the latest_activity label.
        int[] cards = {R.string.cry, R.string.face, R.string.latest_activity};
        for (int i = 0; i < cards.length; i++) {
            assertEquals(main.getString(cards[i]), ((TextView) watch.recentCardsContainer.getChildAt(i).findViewById(R.id.activity_text)).getText().toString());
        }

        // Scrolling towards the older end loads the next page; an empty one ends the strip.
        for (int i = 0; i < 20 && watch.events.size() < 26; i++) {
            watch.eventList.scrollBy(-2000, 0);
            settle(4);
        }
        assertEquals(26, watch.events.size());
        // Index 24 is the oldest sent event at now-250min. Index 25 is not an event but has loaded
        // set, and the 49-hour-old cry never appears.
        assertEquals(now - 25 * 10 * MINUTE, (long) watch.events.get(24).timestamp);
        assertTrue(watch.events.get(25).loaded);
    }

    @Test
    public void aGlanceCardPlaysItsEventsClip() throws Exception {
        // Three events: cry (now-10min), face (now-20min) and motion (now-30min).
        LiveViewFragment watch = liveView(3);
        waitFor(() -> watch.recentCardsContainer.getChildCount() == 3);
        // The cry card (the newest event) and its video button.
        watch.recentCardsContainer.getChildAt(0).findViewById(R.id.activity_video_button).performClick();
        settle(4);
        assertEquals(View.VISIBLE, main.findViewById(R.id.modal_video_wrapper).getVisibility());
        assertEquals(main.getString(R.string.cry), ((TextView) main.findViewById(R.id.modal_video_title)).getText().toString());
        // The supplier yields null until the activity has created its tertiary player.
        StandIn.plays(() -> main.tertiaryPlayer == null ? null : main.tertiaryPlayer.exoPlayer);
        // Records come back in send order, so index 0 is the cry; its clip value must be the URI
        // the player loaded.
        List<Store.Record> events = store.records(SERIAL, "event");
        assertEquals(events.get(0).fields.get("clip"),
                main.tertiaryPlayer.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString());
    }

    @Test
    public void aLongPressHidesACardAndAnEventPlayedFromTheStripIsDeleted() throws Exception {
        LiveViewFragment watch = liveView(3);
        // The latest-activity card (motion): hidden, the cards come back without it.
        waitFor(() -> watch.recentCardsContainer.getChildCount() == 3);
        // Card 2 is the motion shown as latest activity; the long press asks for confirmation and
        // the positive button accepts it.
        watch.recentCardsContainer.getChildAt(2).performLongClick();
        settle(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the reload only cry and face remain, so index 1 is the face card.
        waitFor(() -> watch.recentCardsContainer.getChildCount() == 2 && !watch.loadingFlag.get());
        assertEquals(main.getString(R.string.face), ((TextView) watch.recentCardsContainer.getChildAt(1).findViewById(R.id.activity_text)).getText().toString());

        settle(4);
        // The face event's id, kept so the store can be checked after the delete.
        long face = watch.events.get(1).id;
        waitFor(() -> watch.eventList.findViewHolderForAdapterPosition(1) != null);
        // Tapping the image selects the event: currentIndex becomes 1 and the bottom bar appears.
        watch.eventList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.event_image).performClick();
        settle(10);
        assertEquals(1, watch.currentIndex);
        assertEquals(View.VISIBLE, watch.bottomBar.getVisibility());
        // The date bar shows the event's time.
        assertEquals(tr.com.obbetec.invidyo.activity.BaseActivity.dateTimeFormat.format(new java.util.Date(watch.events.get(1).timestamp)),
                ((TextView) watch.rootView.findViewById(R.id.current_date_text)).getText().toString());
        watch.bottomBar.findViewById(R.id.event_delete_button).performClick();
        settle(2);
        // Counted before confirming, so the wait can look for exactly one fewer.
        int count = watch.events.size();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> watch.events.size() == count - 1);
        // With the face gone, the motion event moves up from index 2 to index 1.
        assertEquals(InvidyoApi.EventType.MOTION, watch.events.get(1).tags.get(0));
        // The deleted record is no longer found in the store.
        assertEquals(null, store.record(face));
    }

    @Test
    public void goingToADateShowsTheEventsUpToIt() throws Exception {
        // The plan's product id gives the camera 7 days of history; the 12 events cover the last
        // two hours.
        LiveViewFragment watch = liveView(12, "plus_7d_1m_1cam");
        // A smile three days ago: a face snap, which the face filter takes.
        long smile = now - 3 * 24 * 60 * MINUTE;
        send("event", "smile", smile, null);
        watch.rootView.findViewById(R.id.current_date_text).performClick();
        settle(4);
        SetTimeBottomSheet sheet = (SetTimeBottomSheet) main.getSupportFragmentManager().findFragmentByTag("set_time");
        // The plan keeps 7 days: they and today are offered. 5 minutes after the smile: the newest event up to then is it.
        assertEquals(8, sheet.datePicker.dateWheel.getMaxValue() + 1);
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(smile + 5 * MINUTE);
        Calendar today = Calendar.getInstance();
        // Counts the days from today back to the target's day; Calendar.add moves across month and
        // year ends. For a target three days back, days becomes 3.
        int days = 0;
        while (today.get(Calendar.DAY_OF_YEAR) != target.get(Calendar.DAY_OF_YEAR)) {
            today.add(Calendar.DAY_OF_YEAR, -1);
            days++;
        }
        // The wheel's top value is today, so stepping back days gives the target; with max 7 and
        // days 3 the value is 4.
        sheet.datePicker.dateWheel.setValue(sheet.datePicker.dateWheel.getMaxValue() - days);
        sheet.datePicker.hourWheel.setValue(target.get(Calendar.HOUR_OF_DAY));
        sheet.datePicker.minuteWheel.setValue(target.get(Calendar.MINUTE));
        sheet.okButton.performClick();
        settle(10);
        // The target is 5 minutes after the smile, so the newest event at or before it is the
        // smile.
        waitFor(() -> !watch.events.isEmpty() && watch.events.get(0).timestamp != null && watch.events.get(0).timestamp == smile);
        // The smile is tagged FACE first and then SMILE.
        assertEquals(List.of(InvidyoApi.EventType.FACE, InvidyoApi.EventType.SMILE), watch.events.get(0).tags);
        assertEquals("watch", main.currentFragmentTag);
        // The date bar shows the smile's time.
        assertEquals(tr.com.obbetec.invidyo.activity.BaseActivity.dateTimeFormat.format(new java.util.Date(smile)),
                ((TextView) watch.rootView.findViewById(R.id.current_date_text)).getText().toString());
    }

    /**
     * The device's media provider (MediaStore) as saving to the gallery uses it: it keeps the rows and
     * writes their files; while the external volume isn't mounted it refuses a row, as the device's does.
     */
    public static final class MediaProvider extends ContentProvider {
        /**
         * Shared with the test through static fields; the row at list index i has id i+1.
         */
        static final List<ContentValues> rows = new ArrayList<>();
        /**
         * Toggled by the test to make insert refuse or accept a row.
         */
        static boolean mounted;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Refuses with the same message the device gives, so the app's failure path can be
            // checked.
            if (!mounted) {
                throw new IllegalArgumentException("Volume external not found");
            }
            // Copies the values, so later changes by the caller don't alter the stored row; the id
            // is the new size, so the first row is id 1.
            rows.add(new ContentValues(values));
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The app writes the clip into the file named by the row id.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Merges later values into the row, for example the IS_PENDING change after writing,
            // and always reports one updated row.
            rows.get((int) ContentUris.parseId(uri) - 1).putAll(values);
            return 1;
        }

        /**
         * The test also calls this to find and measure the written file.
         */
        File file(Uri uri) {
            return new File(getContext().getCacheDir(), "media-" + ContentUris.parseId(uri));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** The row's download button; the system refuses the storage permission, as it does from SDK 33 on. */
    private void download(View row, int toast) throws Exception {
        // Cleared so the toast checked below comes from this click.
        ShadowToast.reset();
        row.findViewById(R.id.vid_download_button).performClick();
        settle(2);
        // Answers the permission request with WRITE_EXTERNAL_STORAGE denied; what happens next
        // rests only on whether the provider is mounted.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        // Waits for any toast, then checks it is the expected message.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecordingIsSavedToTheGalleryAndShared() throws Exception {
        store = StandIn.server();
        StandIn.register(StandIn.account(store), SERIAL, "INV400", "Nursery");
        // A single summary video; mediaItems holds it plus the closing entry, hence the wait for
        // size 2.
        send("video", "summary", System.currentTimeMillis() - 60 * MINUTE, "true");
        main = StandIn.main();
        main.findViewById(R.id.menu_summary_button).performClick();
        waitFor(() -> main.mediaItems.size() == 2);
        RecyclerView list = top(main).getView().findViewById(R.id.summary_recycler);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;

        // Refused while the storage isn't mounted; then the clip is in the gallery's Movies.
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        // The rows list is static and may still hold rows from an earlier test.
        MediaProvider.rows.clear();
        MediaProvider.mounted = false;
        download(row, R.string.download_failed);
        MediaProvider.mounted = true;
        download(row, R.string.video_saved_gallery);
        // The row got the Movies folder and ended with IS_PENDING 0 after the update.
        assertEquals("Movies/invidyo Videos", MediaProvider.rows.get(0).getAsString(MediaStore.Video.Media.RELATIVE_PATH));
        assertEquals(0, (int) MediaProvider.rows.get(0).getAsInteger(MediaStore.Video.Media.IS_PENDING));
        // Row id 1's file is as long as the decoded clip that was sent.
        assertEquals(Base64.getDecoder().decode(StandIn.clip()).length, media.file(ContentUris.withAppendedId(MediaStore.Video.Media.getContentUri("external"), 1)).length());

        // Shared: the chooser gets the downloaded clip through the app's file provider.
        assertEquals(1, MediaProvider.rows.size());
        // Drains the permission-request activities, so StandIn.started returns the chooser.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the permission requests
        }
        row.findViewById(R.id.vid_share_button).performClick();
        Intent chooser = StandIn.started(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI uses the app's file provider authority rather than the media provider.
        assertEquals("tr.com.obbetec.invidyo.tr.com.obbetec.invidyo.provider", shared.getAuthority());
    }

    /** The app opened from a link with that target: the link as data, with the resolved link Play services adds. */
    private WatchCameraActivity openLink(String target) {
        // An explicit intent to WatchCameraActivity whose data carries the target query parameter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://invidyo.example/open?target=" + target),
                RuntimeEnvironment.getApplication(), WatchCameraActivity.class);
        // Adds serialized DynamicLinkData under the extra the Dynamic Links library reads, with
        // the intent's own data as the deep link and now as the click time.
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData("https://invidyo.page.link/x",
                link.getDataString(), 0, now, null, null), link, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(WatchCameraActivity.class, link).setup().get();
    }

    /** A link's target opens its screen on the first camera that has what the screen shows. */
    @Test
    public void aLinkWithATargetOpensItsScreenOnTheCameraThatHasIt() throws Exception {
        store = StandIn.server();
        Store.Account account = StandIn.account(store);
        // Hall is registered first but has no records; the link must still choose Nursery, which
        // has the sleep event and the summary.
        StandIn.register(account, "B1B2C3D4E5F6", "INV400", "Hall");
        StandIn.register(account, SERIAL, "INV400", "Nursery");
        now = System.currentTimeMillis();
        send("event", "sleep", now - 30 * MINUTE, null);
        send("video", "summary", now - 60 * MINUTE, "true");
        StandIn.started(StandIn.start());
        // Each pair is a link target and the fragment tag it must open.
        String[][] targets = {{"sleep", "sleep_analysis"}, {"summary", "summary"}};
        for (String[] target : targets) {
            WatchCameraActivity opened = openLink(target[0]);
            waitFor(() -> target[1].equals(opened.currentFragmentTag));
            assertEquals(SERIAL, opened.currentResource.category);
        }
        // subscription: the subscription screen over the first camera's live view.
        WatchCameraActivity opened = openLink("subscription");
        waitFor(() -> "watch".equals(opened.currentFragmentTag));
        assertEquals(InAppSubscriptionActivity.class.getName(), StandIn.started(opened).getComponent().getClassName());
    }

    @Test
    public void theSummaryListsTheRecordingsAndDeletesOne() throws Exception {
        store = StandIn.server();
        StandIn.register(StandIn.account(store), SERIAL, "INV400", "Nursery");
        now = System.currentTimeMillis();
        // Two summaries at now-60min and now-120min, plus a plain recording at now-30min that the
        // summary list leaves out.
        send("video", "summary", now - 60 * MINUTE, "true");
        send("video", "summary", now - 120 * MINUTE, "true");
        send("video", "recording", now - 30 * MINUTE, null);
        main = StandIn.main();
        main.findViewById(R.id.menu_summary_button).performClick();
        settle(10);
        assertEquals("summary", main.currentFragmentTag);
        SummaryFragment summary = (SummaryFragment) top(main);
        // The summary clips newest first (the plain recording is not one); the next, empty page ends the list with the add-camera row.
        waitFor(() -> main.mediaItems.size() == 3);
        assertEquals(now - 60 * MINUTE, (long) main.mediaItems.get(0).timestamp);
        assertEquals(now - 120 * MINUTE, (long) main.mediaItems.get(1).timestamp);
        // The closing entry has ready set.
        assertTrue(main.mediaItems.get(2).ready);

        RecyclerView list = summary.getView().findViewById(R.id.summary_recycler);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // Deletes the newest summary, at now-60min, after confirming the dialog.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vid_delete_button).performClick();
        settle(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.mediaItems.size() == 2);
        assertEquals(now - 120 * MINUTE, (long) main.mediaItems.get(0).timestamp);
        // The store keeps the other summary and the plain recording.
        assertEquals(2, store.records(SERIAL, "video").size());
    }
}
