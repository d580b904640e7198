package tr.com.obbetec.invidyo;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.model.Settings;
import app.ui.InstallmentInfoSheet;
import server.Store;
import setup.PlusOnboardingFragment;
import setup.SetupSharingFragment;
import tr.com.obbetec.invidyo.activity.InAppSubscriptionActivity;
import tr.com.obbetec.invidyo.activity.PurchaseResultListener;
import tr.com.obbetec.invidyo.activity.SetupV2Activity;
import tr.com.obbetec.invidyo.activity.SubscriptionOrderComparator;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tr.com.obbetec.invidyo.StandIn.account;
import static tr.com.obbetec.invidyo.StandIn.main;
import static tr.com.obbetec.invidyo.StandIn.register;
import static tr.com.obbetec.invidyo.StandIn.settle;
import static tr.com.obbetec.invidyo.StandIn.started;
import static tr.com.obbetec.invidyo.StandIn.waitFor;

/**
 * Subscriptions, from the app's start. Google Play can't be had: the billing client finds no Play
 * service and answers BILLING_UNAVAILABLE, and the app's own handling of that runs. A purchase
 * exists only where a test hands it to the app's listener, as the billing library would.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /**
     * Runs once after every test in the class. The tests only empty the server's data, so this is
     * where the running server is shut down.
     */
    @AfterClass
    public static void stopServer() {
        server.StandInServer.stop();
    }

    /** The side menu's subscription item, then the screen it opens, loaded. */
    private static InAppSubscriptionActivity subscriptionScreen(WatchCameraActivity main) throws Exception {
        // Waits for the intent the menu item starts and builds the subscription screen from it.
        Intent next = menuItem(main, R.id.subscription_button_wrapper);
        InAppSubscriptionActivity screen = Robolectric.buildActivity(InAppSubscriptionActivity.class, next).setup().get();
        // selectedTab stays -1 until the screen has chosen a tab, which the tests take as its
        // plans having loaded. Four more steps, about 200 ms of real time, let the remaining views
        // fill in.
        waitFor(() -> screen.selectedTab != -1);
        settle(4);
        return screen;
    }

    private static Intent menuItem(WatchCameraActivity main, int item) throws Exception {
        // The item lives inside the side menu, so the menu is opened and given two steps before
        // the item is clicked.
        main.findViewById(R.id.menu_button).performClick();
        settle(2);
        main.findViewById(R.id.top_menu_wrapper).findViewById(item).performClick();
        return started(main);
    }

    private static String opened(android.app.Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        settle(2);
        // started consumes the next started intent, so consecutive calls on one screen each read
        // the link of their own click. Every link must open as ACTION_VIEW, and its data string is
        // returned as the URL.
        Intent intent = started(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void plansForTheCamerasAndTheWebStoreWhileBillingIsUnavailable() throws Exception {
        Store store = StandIn.server();
        register(account(store), "A1B2C3D4E5F6", "INV400", "Nursery");
        InAppSubscriptionActivity screen = subscriptionScreen(main());
        // Robolectric has no Play service, so the billing flag must already be off before any plan
        // is checked.
        assertFalse(InvidyoApplication.billingEnabled);

        // Tab 2 (7 days) is chosen first; the plans for one camera come from store/androidProducts.
        assertEquals(2, screen.selectedTab);
        assertEquals("plus_7d_1m_1cam", screen.monthlyProduct.note);
        assertEquals("plus_7d_12m_1cam", screen.yearlyProduct.note);
        // Switching to tab 3 must swap both the monthly and the yearly product to their 30-day
        // ids.
        screen.findViewById(R.id.subs_tab_3).performClick();
        settle(2);
        assertEquals("plus_30d_1m_1cam", screen.monthlyProduct.note);
        assertEquals("plus_30d_12m_1cam", screen.yearlyProduct.note);
        // The tab lists what the server's catalogue gives the camera's 30-day tier.
        StringBuilder features = new StringBuilder();
        Launcher.texts(screen.findViewById(R.id.subscription_feature_list_right), features);
        // The whole text doubles as the failure message, so a mismatch shows what the list held.
        // The expected strings show that each entry ends in a newline.
        assertTrue(features.toString(), features.toString().startsWith("Cry graphs\n") && features.toString().contains("Event recording\n30 days\n"));

        // Without Play's product details: no in-app periods, the web store with its explanation.
        assertEquals(View.GONE, screen.findViewById(R.id.subs_monthly_period).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.subs_from_invidyo).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.purchase_from_invidyo_billing_exp).getVisibility());
        // Each link button is clicked in turn and its URL is compared exactly, query parameters
        // included.
        assertEquals("https://shop.example/vms/store.htm?lang=en&forceLogin=true", opened(screen, R.id.purchase_from_invidyo_button));
        assertEquals("https://shop.example/en/privacy-policy", opened(screen, R.id.privacy_policy));
        assertEquals("https://shop.example/en/terms-use", opened(screen, R.id.terms_of_use));
    }

    @Test
    public void aCompletedPurchaseIsSentToTheServerAndTheCamerasFollow() throws Exception {
        Store store = StandIn.server();
        Store.Account account = account(store);
        register(account, "A1B2C3D4E5F6", "INV400", "Nursery");
        InAppSubscriptionActivity screen = subscriptionScreen(main());

        // Play's answer to the screen's purchase query, as the library hands it over: bought, not acknowledged.
        Purchase bought = new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"tr.com.obbetec.invidyo\",\"productId\":"
                + "\"plus_7d_1m_1cam\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"token-1\","
                + "\"autoRenewing\":true,\"acknowledged\":false}", "signature");
        // Response code 0 is the billing library's OK, so the listener treats the list as a
        // successful query result.
        BillingResult ok = BillingResult.newBuilder().setResponseCode(0).build();
        // The listener wraps a fresh SubscriptionLoadTask, an inner class of this screen, so the
        // purchase is handled as if the screen's own query had returned it.
        new PurchaseResultListener(screen.new SubscriptionLoadTask()).onQueryPurchasesResponse(ok, List.of(bought));
        // The purchase reaches the server through the app's request, so the store is polled until
        // the camera shows as subscribed, for up to about 20 seconds.
        waitFor(() -> store.subscribed(account, "A1B2C3D4E5F6"));
        // The account's subscriptions map each product id to the list of camera serials that
        // product covers.
        assertEquals(List.of("A1B2C3D4E5F6"), account.subscriptions.get("plus_7d_1m_1cam"));
        // The acknowledgement goes to the billing client, which can't reach Play: the purchase stays pending.
        assertEquals(View.GONE, screen.findViewById(R.id.manage_subscription).getVisibility());
        // The app started afresh, as a new process: its five-second camera list cache is empty.
        app.http.CameraRepository.cameraCacheTime.set(0L);
        // With the cache time zeroed, the second main() cannot reuse the camera list read before
        // the purchase.
        assertTrue(main().currentResource.stalled);

        // An acknowledged, renewing purchase offers Play's subscription management for its product.
        Purchase renewing = new Purchase(bought.getOriginalJson().replace("\"acknowledged\":false", "\"acknowledged\":true"), "signature");
        new PurchaseResultListener(screen.new SubscriptionLoadTask()).onQueryPurchasesResponse(ok, List.of(renewing));
        // Checked straight after the listener call, without settling, so the button must already
        // be showing.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.manage_subscription).getVisibility());
        // The management link names the product as sku, along with the app's package.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=plus_7d_1m_1cam&package=tr.com.obbetec.invidyo",
                opened(screen, R.id.manage_subscription));
    }

    @Test
    public void plusAfterSetupLeavesForTheCamerasWhileBillingIsUnavailableAndCanBeSkipped() throws Exception {
        Store store = StandIn.server();
        register(account(store), "A1B2C3D4E5F6", "INV400", "Nursery");
        SetupShareTest.device();
        SetupV2Activity setup = SetupShareTest.setupFromTheMenu();
        SetupShareTest.next(SetupShareTest.addedCamera(setup, "secret12"));
        SetupSharingFragment sharing = SetupShareTest.page(setup, "setup_sharing");
        // performClick does nothing while the button has no listener, so the test waits until one
        // is set before skipping the sharing page.
        waitFor(() -> sharing.negativeButton.hasOnClickListeners());
        sharing.negativeButton.performClick();

        // Products fit the two cameras, Play can't price them: the page leaves for the cameras, unfinished.
        PlusOnboardingFragment plus = SetupShareTest.page(setup, "setup_invidyo_plus");
        // The Plus page starts the main screen on its own but leaves setup running. Only the skip
        // button below both starts the main screen again and finishes setup.
        assertEquals(WatchCameraActivity.class.getName(), started(setup).getComponent().getClassName());
        assertFalse(setup.isFinishing());
        plus.negativeButton.performClick();
        assertEquals(WatchCameraActivity.class.getName(), started(setup).getComponent().getClassName());
        assertTrue(setup.isFinishing());
    }

    @Test
    public void suspendedPastDueAndInstallmentCamerasOpenTheirInfoSheet() throws Exception {
        Store store = StandIn.server();
        Store.Account account = account(store);
        register(account, "A1B2C3D4E5F6", "INV400", "Nursery");
        register(account, "B2C3D4E5F6A1", "INV400", "Bedroom");
        // Cameras are taken in registration order. Their maps are the server's data, so flags put
        // here show up in the next screen load.
        Map<String, String> nursery = account.cameras.get(0);
        Map<String, String> bedroom = account.cameras.get(1);
        // One alert: suspended before past due before installments.
        nursery.put("suspended", "true");
        bedroom.put("pastDue", "true");
        WatchCameraActivity main = main();
        // Each alert is read from a newly opened subscription screen, so every flag change is seen
        // through a fresh load.
        assertEquals(main.getString(R.string.camera_suspended_detailed, "Nursery"), alert(subscriptionScreen(main), R.id.subs_purchase_suspended, R.id.subs_suspended_text,
                R.id.bottom_sheet_suspend_wrapper, R.id.bottom_sheet_suspend_info_text));

        // With the suspension gone, the past-due Bedroom camera becomes the one alert.
        nursery.remove("suspended");
        assertEquals(main.getString(R.string.camera_past_due_detailed, "Bedroom"), alert(subscriptionScreen(main), R.id.subs_purchase_suspended, R.id.subs_suspended_text,
                R.id.bottom_sheet_suspend_wrapper, R.id.bottom_sheet_suspend_info_text));

        bedroom.remove("pastDue");
        // Both cameras now carry muted2 and neither is suspended or past due.
        nursery.put("muted2", "true");
        bedroom.put("muted2", "true");
        InAppSubscriptionActivity screen = subscriptionScreen(main);
        // Every camera on installments: no tabs, the 30-day tier.
        assertEquals(View.GONE, screen.findViewById(R.id.subscription_tabs).getVisibility());
        assertEquals(3, screen.selectedTab);
        // The camera names are joined by a comma with no space, in registration order.
        assertEquals(main.getString(R.string.installment_info_text, "Nursery,Bedroom"), alert(screen, R.id.subs_purchase_installment_info, R.id.subs_installment_info_text,
                R.id.bottom_sheet_ok_wrapper, R.id.bottom_sheet_ok_info_text));
    }

    /** The screen's alert text, after checking that a tap opens the info sheet with the same text in its wrapper. */
    private static String alert(InAppSubscriptionActivity screen, int panel, int text, int sheetWrapper, int sheetText) throws Exception {
        // The alert panel must already be showing before its text is read and the panel is tapped.
        assertEquals(View.VISIBLE, screen.findViewById(panel).getVisibility());
        String shown = ((TextView) screen.findViewById(text)).getText().toString();
        screen.findViewById(panel).performClick();
        settle(2);
        // Suspension and installment alerts both open an InstallmentInfoSheet under the tag
        // installment_info. The wrapper argument picks which of its sections must be visible.
        InstallmentInfoSheet sheet = (InstallmentInfoSheet) screen.getSupportFragmentManager().findFragmentByTag("installment_info");
        assertEquals(View.VISIBLE, sheet.rootView.findViewById(sheetWrapper).getVisibility());
        assertEquals(shown, ((TextView) sheet.rootView.findViewById(sheetText)).getText().toString());
        return shown;
    }

    @Test
    public void anOwnedTierReplacesItsPlansWithANotice() throws Exception {
        Store store = StandIn.server();
        register(account(store), "A1B2C3D4E5F6", "INV400", "Nursery");
        // The camera's dimension is set to 2 in the server's copy, matching tab 2, the tab chosen
        // first.
        store.cameraHolder("A1B2C3D4E5F6").cameras.get(0).put("dimension", "2");
        InAppSubscriptionActivity screen = subscriptionScreen(main());
        assertEquals(2, screen.selectedTab);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.subs_purchase_already_owned).getVisibility());
        assertEquals(screen.getString(R.string.subs_already_owned), ((TextView) screen.findViewById(R.id.subs_already_owned_text)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.subs_from_invidyo).getVisibility());

        // On tab 3, whose value differs from the camera's dimension, the notice goes away and the
        // web store returns.
        screen.findViewById(R.id.subs_tab_3).performClick();
        settle(2);
        assertEquals(View.GONE, screen.findViewById(R.id.subs_purchase_already_owned).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.subs_from_invidyo).getVisibility());
    }

    @Test
    public void camerasSortPausedLastPlayingFirstThenNeverSeenThenNewestSeen() {
        // Paused has the largest lastSeen (5) yet must come last, and playing has the smallest (1)
        // yet must come first, so both flags outrank the timestamp. Among the rest, never (null)
        // comes before newer (3), which comes before older (2).
        Settings paused = camera("paused", 5L), playing = camera("playing", 1L), never = camera("never", null),
                older = camera("older", 2L), newer = camera("newer", 3L);
        paused.paused = true;
        playing.playing = true;
        List<Settings> cameras = new ArrayList<>(Arrays.asList(paused, older, never, newer, playing));
        cameras.sort(new SubscriptionOrderComparator());
        List<String> order = new ArrayList<>();
        cameras.forEach(camera -> order.add(camera.title));
        assertEquals(Arrays.asList("playing", "never", "newer", "older", "paused"), order);
    }

    /**
     * lastSeen2 is set from a boxed Long, so a camera that was never seen can be given null.
     */
    private static Settings camera(String title, Long lastSeen) {
        Settings camera = new Settings();
        camera.title = title;
        camera.lastSeen2 = lastSeen;
        return camera;
    }
}
