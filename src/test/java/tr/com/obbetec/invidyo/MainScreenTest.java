package tr.com.obbetec.invidyo;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import app.http.CameraRepository;
import app.model.Settings;
import app.model.Subscription;
import app.player.VideoPlayer;
import app.ui.AdvertBottomSheet;
import app.ui.BaseFragment;
import app.ui.CameraSelectFragment;
import app.ui.LiveViewFragment;
import app.ui.SubscriptionProductsListener;
import camera.CameraStandIn;
import server.Store;
import tr.com.obbetec.invidyo.activity.AccountActivity;
import tr.com.obbetec.invidyo.activity.BabyInformationActivity;
import tr.com.obbetec.invidyo.activity.InAppSubscriptionActivity;
import tr.com.obbetec.invidyo.activity.SetupV2Activity;
import tr.com.obbetec.invidyo.activity.StartupV2Activity;
import tr.com.obbetec.invidyo.activity.SupportActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tr.com.obbetec.invidyo.StandIn.account;
import static tr.com.obbetec.invidyo.StandIn.main;
import static tr.com.obbetec.invidyo.StandIn.register;
import static tr.com.obbetec.invidyo.StandIn.settle;
import static tr.com.obbetec.invidyo.StandIn.top;
import static tr.com.obbetec.invidyo.StandIn.started;
import static tr.com.obbetec.invidyo.StandIn.waitFor;

/** The main screen's jobs, from the app's start, on cameras registered through the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @AfterClass
    public static void stopServer() {
        server.StandInServer.stop();
    }

    @Test
    public void oneCameraOpensItsScreenWithBottomAndSideMenus() throws Exception {
        // The store is taken before anything is registered, so the account and its single camera
        // are all this test's own state.
        Store store = StandIn.server();
        Store.Account account = account(store);
        register(account, "A1B2C3D4E5F6", "INV400", "Nursery");
        // main() starts the app and returns the main screen it routes to; with exactly one camera
        // it goes straight to that camera's live view.
        WatchCameraActivity main = main();

        // With one camera the tag is "watch"; the two-camera tests below get "cam_select" instead.
        assertEquals("watch", main.currentFragmentTag);
        assertTrue(top(main) instanceof LiveViewFragment);
        // The camera's serial ends up in category and its registered name in title, which is how
        // the later tests tell the cameras apart.
        assertEquals("A1B2C3D4E5F6", main.currentResource.category);
        assertEquals("Nursery", main.currentResource.title);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_menu).getVisibility());
        // RefreshTask: the profile and the subscriptions were read too.
        assertNotNull(InvidyoApplication.profile);
        // sectionList being set is the sign that the subscriptions were read.
        assertNotNull(main.sectionList);

        // The bottom menu's "more" opens its drawer (faces, memories, smiles) and closes it again.
        assertEquals(View.GONE, main.findViewById(R.id.menu_faces_button).getVisibility());
        // The first click opens the drawer; settle(4) gives it time before its visibility is read,
        // and the second click must hide the faces button again.
        main.findViewById(R.id.menu_expand_button).performClick();
        settle(4);
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_faces_button).getVisibility());
        main.findViewById(R.id.menu_expand_button).performClick();
        settle(4);
        assertEquals(View.GONE, main.findViewById(R.id.menu_faces_button).getVisibility());

        // The side menu: each item opens its screen.
        int[] items = {R.id.account_button_wrapper, R.id.support_button_wrapper, R.id.subscription_button_wrapper,
                R.id.baby_info_button_wrapper, R.id.add_cam_button_wrapper};
        // Paired with items by index: the click on items[i] must start screens[i].
        Class<?>[] screens = {AccountActivity.class, SupportActivity.class, InAppSubscriptionActivity.class,
                BabyInformationActivity.class, SetupV2Activity.class};
        for (int i = 0; i < items.length; i++) {
            // The side menu is opened afresh on every pass, and the overlay's visibility confirms
            // it before the item is clicked.
            main.findViewById(R.id.menu_button).performClick();
            settle(2);
            assertEquals(View.VISIBLE, main.findViewById(R.id.menu_overlay).getVisibility());
            main.findViewById(R.id.top_menu_wrapper).findViewById(items[i]).performClick();
            settle(2);
            // getNextStartedActivity takes the next queued intent the activity started, so each
            // item's click must add its screen as the next entry, or the pairing shifts by one.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    /** The stand-in server with the account's two cameras, the nursery's and the bedroom's. */
    private static void twoCameras() throws Exception {
        // The nursery's serial is the one the streaming tests record on, so the bedroom camera
        // stays offline.
        Store.Account account = account(StandIn.server());
        register(account, "A1B2C3D4E5F6", "INV400", "Nursery");
        register(account, "B2C3D4E5F6A1", "INV400", "Bedroom");
    }

    @Test
    public void twoCamerasOpenTheListAndSwitchToTheChosenOne() throws Exception {
        twoCameras();
        // Only the nursery's camera streams.
        StandIn.record("A1B2C3D4E5F6", "stream", "segment", "live.ts", "duration", "2");
        // Every source the Robolectric media player opens reports a one-hour duration (3600000 ms)
        // and prepares after 100 ms, so the live view's player can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 100));
        WatchCameraActivity main = main();

        // Two cameras open the camera list instead of a live view.
        assertEquals("cam_select", main.currentFragmentTag);
        CameraSelectFragment list = (CameraSelectFragment) top(main);
        RecyclerView recycler = list.cameraList;
        // Both cameras and the trailing "add camera" entry.
        assertEquals(3, recycler.getAdapter().getItemCount());
        // Only the two camera rows are read; index 2 is the "add camera" entry. Rows are matched
        // by title rather than position, because the order of the cameras is not assumed.
        for (int i = 0; i < 2; i++) {
            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(i);
            // Only the nursery streams, so it is the one expected to show as online; the bedroom
            // row is checked for its name and then clicked.
            boolean nursery = "Nursery".equals(list.cameras.get(i).title);
            assertEquals(main.getString(nursery ? R.string.online : R.string.offline),
                    ((TextView) holder.itemView.findViewById(R.id.online_text)).getText().toString());
            if (!nursery) {
                assertEquals("Bedroom", ((TextView) holder.itemView.findViewById(R.id.camera_name)).getText().toString());
                holder.itemView.findViewById(R.id.camera_image).performClick();
            }
        }
        // waitFor returns once the switch happens; settle(10) followed by the assert checks that
        // the live view stays and does not fall back to the list.
        waitFor(() -> "watch".equals(main.currentFragmentTag));
        settle(10);
        assertEquals("watch", main.currentFragmentTag);
        assertTrue(top(main) instanceof LiveViewFragment);
        assertEquals("B2C3D4E5F6A1", main.currentResource.category);

        // The title opens the camera switcher, its strip grown to its set height; a camera there switches to it.
        main.findViewById(R.id.title_and_arrow_container).performClick();
        settle(10);
        // The switcher's height matches the dimension only after its opening has finished, so this
        // confirms settle(10) was enough.
        assertEquals(main.getResources().getDimensionPixelSize(R.dimen.top_cam_list_h), main.findViewById(R.id.watch_cam_select).getHeight());
        RecyclerView strip = main.findViewById(R.id.watch_cam_select_recycler);
        // The strip lists only the two cameras, without the "add camera" entry the list has.
        assertEquals(2, strip.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            RecyclerView.ViewHolder holder = strip.findViewHolderForAdapterPosition(i);
            if ("Nursery".equals(((TextView) holder.itemView.findViewById(R.id.camera_name)).getText().toString())) {
                holder.itemView.findViewById(R.id.camera_image).performClick();
            }
        }
        waitFor(() -> "A1B2C3D4E5F6".equals(main.currentResource.category));
        // It plays, also once the left live view has gone.
        settle(10);
        // VideoPlayer.instance and VideoPlayer.player are static and shared; they must point at
        // this screen's primary player, and it must be playing.
        waitFor(() -> VideoPlayer.instance == main.primaryPlayer && VideoPlayer.player != null && VideoPlayer.player.isPlaying());

        // Back with the switcher still open: it closes, and a touch on a list row opens that camera.
        settle(10);
        // Back is pressed while the switcher is open; the list appears and the switcher's height
        // drops back to 0.
        main.onBackPressed();
        settle(10);
        assertEquals("cam_select", main.currentFragmentTag);
        assertEquals(0, main.findViewById(R.id.watch_cam_select).getHeight());
        RecyclerView rows = ((CameraSelectFragment) top(main)).cameraList;
        // The list is rebuilt on return, so its three entries are waited for before row 0 is read.
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        settle(4);
        // Row 0's image is located in window coordinates, and its centre is that location plus
        // half the width and half the height.
        View row = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.camera_image);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        long now = android.os.SystemClock.uptimeMillis();
        // DOWN and then UP go through the decor view, so the tap passes through the whole view
        // tree's touch dispatch rather than performClick; both events share one down time and
        // event time, with meta state 0.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f, 0));
        }
        waitFor(() -> "watch".equals(main.currentFragmentTag));
    }

    @Test
    public void theListRebuiltAfterADarkOrLightChoiceLooksAsOnAStart() throws Exception {
        twoCameras();
        // setup() takes the activity through create, start and resume with the intent
        // StartupV2Activity launched, and the controller is kept so the activity can be recreated.
        org.robolectric.android.controller.ActivityController<WatchCameraActivity> screen =
                Robolectric.buildActivity(WatchCameraActivity.class, started(StandIn.start())).setup();
        waitFor(() -> "cam_select".equals(screen.get().currentFragmentTag));
        settle(10);
        // Account's choice has Android rebuild the screens under it, their state restored.
        WatchCameraActivity main = screen.recreate().get();
        // Waiting for the new instance's refreshTask to finish means the menus are checked in
        // their state after the refresh, not before it.
        waitFor(() -> main.refreshTask != null && main.refreshTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertEquals("cam_select", main.currentFragmentTag);
        // On the camera list the bottom menu and its drawer both stay hidden, as on a fresh start.
        assertEquals(View.GONE, main.findViewById(R.id.bottom_menu).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bottom_menu_drawer).getVisibility());
    }

    @Test
    public void backOnTheCameraListAsksWhetherToQuit() throws Exception {
        twoCameras();
        WatchCameraActivity main = main();
        assertEquals("cam_select", main.currentFragmentTag);

        main.onBackPressed();
        settle(2);
        // getLatestDialog returns the most recent dialog shown, which must be the quit question.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(main.getString(R.string.are_you_sure_quit),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Until a button is pressed, back alone does not end the activity.
        assertFalse(main.isFinishing());
        // Cancel keeps the app; Quit ends it.
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button is the one that quits, so isFinishing turns true after it.
        settle(2);
        assertTrue(main.isFinishing());
    }

    @Test
    public void unpaidUnlessASubscriptionCoversTheCamera() throws Exception {
        Store store = StandIn.server();
        Store.Account account = account(store);
        register(account, "A1B2C3D4E5F6", "INV400", "Nursery");
        WatchCameraActivity main = main();
        // stalled is the camera's has-subscription flag; the server answers unpaid.
        assertFalse(main.currentResource.stalled);
        assertFalse(main.currentResource.isTrial());

        // The summary screen (bottom menu) checks the subscription and shows its advert panel.
        main.findViewById(R.id.menu_summary_button).performClick();
        settle(20);
        assertEquals("summary", main.currentFragmentTag);
        View advert = top(main).getView().findViewById(R.id.advert_panel);
        waitFor(() -> advert.getVisibility() == View.VISIBLE);
        View subscribe = advert.findViewById(R.id.purchase_advert_subscription);
        assertEquals(View.VISIBLE, subscribe.getVisibility());
        // SubscriptionCheckTask: no store product fits, so the button opens the subscription screen.
        waitFor(subscribe::hasOnClickListeners);
        settle(10);
        subscribe.performClick();
        settle(2);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Other intents may be queued ahead, so the queue is drained until the subscription
        // screen's intent turns up; if it never does, next ends as null and the assert fails.
        while (next != null && !next.getComponent().getClassName().equals(InAppSubscriptionActivity.class.getName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(next);

        // With Play's prices (a free week), as the billing library hands them over: Subscribe prepares the
        // camera's purchase with billing, which the test lets start; Play can't be reached, so it stays unpaid.
        java.lang.reflect.Constructor<ProductDetails> json = ProductDetails.class.getDeclaredConstructor(String.class);
        // ProductDetails is built through its declared String constructor, which needs
        // setAccessible, from the JSON the billing library would otherwise parse.
        json.setAccessible(true);
        // note carries the same product id as the JSON's productId, which is how the listener
        // pairs the store product with the app's subscription.
        Subscription product = new Subscription();
        product.note = "plus_7d_1m_1cam";
        product.purchase = json.newInstance("{\"productId\":\"plus_7d_1m_1cam\",\"type\":\"subs\",\"subscriptionOfferDetails\":[{\"offerIdToken\":"
                + "\"offer\",\"pricingPhases\":[{\"priceAmountMicros\":0,\"billingPeriod\":\"P1W\"}]}]}");
        // SubscriptionCheckTask is an inner class of BaseFragment, so it is created on the summary
        // fragment's instance; response code 0 is the billing library's OK code.
        new SubscriptionProductsListener(((BaseFragment) top(main)).new SubscriptionCheckTask(advert, null, "Summary", "", null),
                new ArrayList<>(List.of(product)), new ArrayList<>(List.of(main.currentResource)))
                .onProductDetailsResponse(BillingResult.newBuilder().setResponseCode(0).build(), List.of(product.purchase));
        settle(2);
        // The offer's only pricing phase costs 0 micros, so the panel shows the trial text.
        assertEquals(View.VISIBLE, advert.findViewById(R.id.advert_trial_text).getVisibility());
        // billingEnabled is static and is switched on only around this click, so no other step or
        // test runs with billing enabled.
        InvidyoApplication.billingEnabled = true;
        subscribe.performClick();
        InvidyoApplication.billingEnabled = false;
        // The purchase was prepared for this camera's serial.
        assertEquals(List.of("A1B2C3D4E5F6"), InvidyoApplication.subscriptionProductIds);
        // loadCameras(true) reads the server again rather than the cache; because the purchase
        // never reached Play, the camera is still unpaid.
        assertFalse(CameraRepository.loadCameras(true, main).get(0).stalled);

        // Only a subscription recorded on the server turns the camera's stalled flag true on the
        // next forced load.
        store.subscribe("parent@mail.example", "Premium", "A1B2C3D4E5F6");
        List<Settings> cameras = CameraRepository.loadCameras(true, main);
        assertTrue(cameras.get(0).stalled);
    }

    @Test
    public void aCameraOnTrialCountsDownItsTrialOnTheRecordings() throws Exception {
        Store store = StandIn.server();
        register(account(store), "A1B2C3D4E5F6", "INV400", "Nursery");
        // The trial ends (3*24+1) hours from now, which is 262,800,000 ms; the extra hour keeps
        // the remaining time at 3 full days while the test runs.
        store.trial("parent@mail.example", "A1B2C3D4E5F6", System.currentTimeMillis() + (3 * 24 + 1) * 3_600_000L);
        // One summary recording, an hour old, gives the summary screen a page to show before the
        // empty one.
        CameraStandIn.send(CameraStandIn.DEFAULT_SERVER, java.util.Map.of("serial", "A1B2C3D4E5F6", "kind", "video",
                "type", "summary", "time", String.valueOf(System.currentTimeMillis() - 3_600_000L), "duration", "12", "summary", "true"));
        WatchCameraActivity main = main();
        // A camera on trial counts as covered (stalled) and also reports isTrial().
        assertTrue(main.currentResource.stalled && main.currentResource.isTrial());

        // The recordings, then the empty page after them: the trial's remaining time in the advert sheet.
        main.findViewById(R.id.menu_summary_button).performClick();
        // Two media items means the recording and the empty page after it; the second must also be
        // ready.
        waitFor(() -> main.mediaItems.size() == 2 && main.mediaItems.get(1).ready);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_ADVERT_BOTTOM_SHEET") != null);
        AdvertBottomSheet sheet = (AdvertBottomSheet) main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_ADVERT_BOTTOM_SHEET");
        waitFor(() -> sheet.rootView != null);
        // The count of 3 chooses the plural form and fills it in, matching the 3 days left on the
        // trial.
        assertEquals(main.getString(R.string.dont_lose_trial_feature_summary, main.getResources().getQuantityString(R.plurals.day_plural_secondary, 3, 3)),
                ((TextView) sheet.rootView.findViewById(R.id.advert_explanation_text)).getText().toString());
    }

    /** Turns the device to landscape and back: WatchCameraActivity handles both itself (configChanges). */
    private static void turnAndBack(org.robolectric.android.controller.ActivityController<WatchCameraActivity> controller) throws Exception {
        // Landscape and then portrait: each qualifier change is delivered to the running activity
        // as a configuration change.
        for (String orientation : new String[]{"+land", "+port"}) {
            org.robolectric.RuntimeEnvironment.setQualifiers(orientation);
            controller.configurationChange(org.robolectric.RuntimeEnvironment.getApplication().getResources().getConfiguration());
            settle(4);
        }
    }

    /**
     * Registers one camera of the given model, opens its live view, and then turns the device and
     * back, so the button checks run on a screen that has been through both orientations.
     */
    private static LiveViewFragment turnedCameraScreen(String model) throws Exception {
        Store store = StandIn.server();
        register(account(store), "A1B2C3D4E5F6", model, "Nursery");
        StartupV2Activity startup = StandIn.start();
        org.robolectric.android.controller.ActivityController<WatchCameraActivity> controller =
                Robolectric.buildActivity(WatchCameraActivity.class, started(startup)).setup();
        WatchCameraActivity main = controller.get();
        waitFor(() -> "watch".equals(main.currentFragmentTag));
        settle(10);
        turnAndBack(controller);
        // The same instance means the activity handled both changes itself and was not recreated.
        assertTrue(controller.get() == main);
        return (LiveViewFragment) top(main);
    }

    @Test
    public void aSupportedModelGetsTheLullabyAndSleepTrackerButtons() throws Exception {
        LiveViewFragment watch = turnedCameraScreen("INV400");
        // Each button's visibility is read from its parent container, which is what gets shown or
        // hidden.
        assertEquals(View.VISIBLE, ((View) watch.dateWrapper.findViewById(R.id.sleep_tracker_button).getParent()).getVisibility());
        assertEquals(View.VISIBLE, ((View) watch.dateWrapper.findViewById(R.id.lullaby_button).getParent()).getVisibility());
    }

    @Test
    public void aModelTheCodeDoesNotSupportOpensWithoutThem() throws Exception {
        // InvidyoCam is a model the code knows (ApiConstants.isInvidyoCam) but not among isSupportedDevice's.
        LiveViewFragment watch = turnedCameraScreen("InvidyoCam");
        // watch.stream holds the model checked by isSupportedDevice, and it must fail that check.
        assertFalse(app.api.ApiConstants.isSupportedDevice(watch.stream));
        assertEquals("InvidyoCam", watch.getWatchCameraActivity().currentResource.model);
        assertEquals(View.GONE, ((View) watch.dateWrapper.findViewById(R.id.sleep_tracker_button).getParent()).getVisibility());
        assertEquals(View.GONE, ((View) watch.dateWrapper.findViewById(R.id.lullaby_button).getParent()).getVisibility());
    }

    @Test
    public void setupStateFollowsTheCameraRegistration() throws Exception {
        Store store = StandIn.server();
        Store.Account account = account(store);
        // The setup key is the account's id with a suffix; the later registrations reuse that id
        // with other suffixes.
        String key = account.id + "-3f9a";
        // What the setup screen's PollSetupStateTask sends and reads (parse code 9).
        String url = "https://portal.example/vms/mobile/setupstate";
        // Before any camera has registered with the key, the polled state is WAITING.
        assertEquals("WAITING", app.http.XmlResponseParser.parseResponse(9, app.http.HttpHelper.sendPost(null, url, null, null, "key", key), null).get(0));
        assertEquals("FINISHED", CameraStandIn.register(CameraStandIn.DEFAULT_SERVER, key, "A1B2C3D4E5F6", "INV400", "Nursery"));
        // FINISHED-<stream id>: StatusUpdateRunnable reads the new camera's id after the dash.
        assertEquals("FINISHED-" + account.cameras.get(0).get("id"), app.http.XmlResponseParser.parseResponse(9, app.http.HttpHelper.sendPost(null, url, null, null, "key", key), null).get(0));
        // The same camera again, and on another account.
        assertEquals("ALREADY_EXIST", CameraStandIn.register(CameraStandIn.DEFAULT_SERVER, account.id + "-0000", "A1B2C3D4E5F6", "INV400", "Nursery"));
        // A second account lets the same serial be tried from another owner.
        Store.Account other = store.addAccount("other@mail.example", "Other#123");
        assertEquals("OTHER_ACCOUNT", CameraStandIn.register(CameraStandIn.DEFAULT_SERVER, other.id + "-0000", "A1B2C3D4E5F6", "INV400", "Nursery"));
        // Neither refused registration added a camera: the first account keeps one camera and the
        // other has none.
        assertEquals(1, account.cameras.size());
        assertEquals(0, other.cameras.size());
    }

    @Test
    public void aSubscribedCameraGetsNoSubscribeOffer() throws Exception {
        Store store = StandIn.server();
        register(account(store), "A1B2C3D4E5F6", "INV400", "Nursery");
        store.subscribe("parent@mail.example", "Premium", "A1B2C3D4E5F6");
        WatchCameraActivity main = main();
        // The subscription was recorded before the app started, so the camera loads as covered.
        assertTrue(main.currentResource.stalled);

        main.findViewById(R.id.menu_summary_button).performClick();
        settle(20);
        assertEquals("summary", main.currentFragmentTag);
        View advert = top(main).getView().findViewById(R.id.advert_panel);
        waitFor(() -> advert.getVisibility() == View.VISIBLE);
        // No summaries yet (NO_DATA_SUBS): the explanation, and no subscribe button.
        assertEquals(main.getString(R.string.no_summaries_yet),
                ((TextView) advert.findViewById(R.id.advert_explanation_text)).getText().toString());
        // A covered camera gets no subscribe button, only the explanation.
        assertEquals(View.GONE, advert.findViewById(R.id.purchase_advert_subscription).getVisibility());
    }

    @Test
    public void cameraListIsCachedForFiveSecondsUnlessAnUpdateIsAsked() throws Exception {
        Store store = StandIn.server();
        Store.Account account = account(store);
        register(account, "A1B2C3D4E5F6", "INV400", "Nursery");
        WatchCameraActivity main = main();
        // A forced load reads the server and restarts the cache period.
        List<Settings> first = CameraRepository.loadCameras(true, main);
        assertEquals(1, first.size());

        register(account, "B2C3D4E5F6A1", "INV400", "Bedroom");
        // Within the cache period an unforced load returns the cached single camera, even though
        // the server now has two.
        assertEquals(1, CameraRepository.loadCameras(false, main).size());
        // A forced load ignores the cache and sees the second camera.
        assertEquals(2, CameraRepository.loadCameras(true, main).size());
        // Moving the cache time back 6000 ms puts it past the five-second period, so the unforced
        // load below reads the server again.
        CameraRepository.cameraCacheTime.set(System.currentTimeMillis() - 6000);
        assertEquals(2, CameraRepository.loadCameras(false, main).size());
    }

    @Test
    public void withCamerasAPendingShareStillRoutesToTheMainScreen() throws Exception {
        Store store = StandIn.server();
        Store.Account account = account(store);
        // Another account shares its cameras with this one, which leaves a share waiting on this
        // account.
        store.share(store.addAccount("other@mail.example", "Other#123"), "parent@mail.example");
        register(account, "A1B2C3D4E5F6", "INV400", "Nursery");
        StartupV2Activity startup = StandIn.start();
        // started(startup) returns the intent the startup screen launched; the pending share does
        // not divert it from the main screen.
        Intent next = started(startup);
        assertEquals(WatchCameraActivity.class.getName(), next.getComponent().getClassName());
    }
}
