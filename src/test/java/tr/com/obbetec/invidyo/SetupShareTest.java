/*
 * Robolectric tests for adding a camera through SetupV2Activity, sharing cameras, answering share
 * invitations and running the setup again in reset mode to change a camera's Wi-Fi. Each test
 * seeds the Store from StandIn.server() and then walks the setup pages by tag with page() and
 * next(), which both settle after acting. device() sets up location and a Wi-Fi scan with two
 * networks, and toTheQrCode decodes the shown QR bitmap and passes its setup key to
 * CameraStandIn.register, whose result code the tests assert. Activities that the screens start
 * are taken from Robolectric's queue of started intents and built with setup(), so each hand-off
 * between activities is asserted explicitly.
 */
package tr.com.obbetec.invidyo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowScanResult;

import java.util.List;

import app.ui.BaseFragment;
import camera.CameraStandIn;
import server.Store;
import setup.SetupNameFragment;
import setup.SetupPermissionFragment;
import setup.SetupQrFragment;
import setup.SetupSharingFragment;
import setup.SetupStatusFragment;
import setup.WifiSetupFragment;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.SetupV2Activity;
import tr.com.obbetec.invidyo.activity.StartupV2Activity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tr.com.obbetec.invidyo.StandIn.account;
import static tr.com.obbetec.invidyo.StandIn.main;
import static tr.com.obbetec.invidyo.StandIn.register;
import static tr.com.obbetec.invidyo.StandIn.settle;
import static tr.com.obbetec.invidyo.StandIn.waitFor;

/** Adding a camera (setup) and sharing cameras, from the app's start, with the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SetupShareTest {

    /**
     * Stops the server once, after the class's last test.
     */
    @AfterClass
    public static void stopServer() {
        server.StandInServer.stop();
    }

    /** The device's side: its location is on and its Wi-Fi scan sees two networks, the home one strongest. */
    static void device() {
        // Turns location on, enables the GPS provider and fixes the scan results, which the Wi-Fi
        // page later lists.
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The levels are −80 and −40 dBm, so Home is the stronger network and the Wi-Fi page lists
        // it first.
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(List.of(
                ShadowScanResult.newInstance("Neighbour", "00:11:22:33:44:01", "[WPA-PSK-TKIP][ESS]", -80, 2412),
                ShadowScanResult.newInstance("Home", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -40, 2437)));
    }

    /** From the app's start (one camera) through the side menu's "add camera" to the setup's first page. */
    static SetupV2Activity setupFromTheMenu() throws Exception {
        WatchCameraActivity main = main();
        main.findViewById(R.id.menu_button).performClick();
        settle(2);
        main.findViewById(R.id.top_menu_wrapper).findViewById(R.id.add_cam_button_wrapper).performClick();
        settle(2);
        // Robolectric records the started intent instead of launching it, so the test takes the
        // intent and builds SetupV2Activity itself.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SetupV2Activity.class.getName(), next.getComponent().getClassName());
        SetupV2Activity setup = Robolectric.buildActivity(SetupV2Activity.class, next).setup().get();
        settle(10);
        return setup;
    }

    @SuppressWarnings("unchecked")
    static <T extends BaseFragment> T page(SetupV2Activity setup, String tag) throws InterruptedException {
        waitFor(() -> tag.equals(setup.currentFragmentTag));
        settle(4);
        return (T) setup.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static void next(BaseFragment page) throws InterruptedException {
        // Every setup page has a next_button in its root view; this clicks it and settles.
        page.rootView.findViewById(R.id.next_button).performClick();
        settle(4);
    }

    /**
     * The setup from the baby's name to the QR code, the location permission asked and allowed as the
     * device does; the camera stand-in reads the QR code from the screen and registers as serial.
     */
    private static void toTheQrCode(SetupV2Activity setup, String password, String serial) throws Exception {
        SetupNameFragment name = page(setup, "setup_name");
        // Waits until noChildFlag is set and loading has ended before any text is typed.
        waitFor(() -> name.noChildFlag != null && !name.loading);
        name.nameInput.setText("Deniz Ada");
        // The birthday is formatted with BaseActivity.shortDateFormat; addACameraFromTheMenu later
        // finds its year on the server.
        name.birthdayInput.setText(BaseActivity.shortDateFormat.format(new java.util.GregorianCalendar(2024, 2, 5).getTime()));
        next(name);

        SetupPermissionFragment permission = page(setup, "setup_permission");
        next(permission);
        // The permission page's next button asks for permissions with request code 2. Robolectric
        // does not answer the request, so the grant is applied here and returned through
        // onRequestPermissionsResult.
        ShadowActivity.PermissionsRequest request = shadowOf(setup).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        // The request's own start is taken, so a later wait for a started screen can't return it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(setup).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        setup.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        WifiSetupFragment wifi = page(setup, "setup_wifi");
        // The two networks come from device().
        assertEquals(2, wifi.wifiListGroup.getChildCount());
        assertEquals("Home", ((TextView) wifi.wifiListGroup.getChildAt(0)).getText().toString());
        next(wifi);
        // The first next moves the Wi-Fi page from its list to step 2, where the password is
        // entered.
        assertEquals(2, wifi.step);
        wifi.passwordInput.setText(password);
        next(wifi);

        next(page(setup, "setup_power"));
        next(page(setup, "setup_qr_info"));
        SetupQrFragment qr = page(setup, "setup_qr");
        // The QR image is a BitmapDrawable; its pixels are copied row by row, with a stride equal
        // to the width, for the decoder.
        Bitmap bitmap = ((BitmapDrawable) qr.qrImage.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = CameraStandIn.readQr(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // Index 1 of the parsed text is the setup key, and index 0 goes back to register as its
        // last argument.
        String[] read = CameraStandIn.parseQr(text);
        assertEquals(setup.setupKey, read[1]);
        // FINISHED means that the server accepted the new serial for this setup key.
        assertEquals("FINISHED", CameraStandIn.register(CameraStandIn.DEFAULT_SERVER, read[1], serial, "INV400", read[0]));
    }

    /** A camera added from the menu (the stand-in reads the QR code and registers), up to the setup's success. */
    static SetupStatusFragment addedCamera(SetupV2Activity setup, String password) throws Exception {
        // This serial differs from the one registered before the setup, so the account ends with
        // two cameras and this one at index 1.
        toTheQrCode(setup, password, "B2C3D4E5F6A1");
        next(page(setup, "setup_qr"));
        SetupStatusFragment status = page(setup, "setup_status");
        // status holds the server's result code, which starts with FINISHED once the registration
        // is seen.
        waitFor(() -> status.status != null && status.status.startsWith("FINISHED"));
        settle(4);
        return status;
    }

    /**
     * Adds a second camera through the side menu with a long Wi-Fi password, then checks the QR
     * payload, the child data saved on the server, the rename and the intent that leads back to
     * the main screen.
     */
    @Test
    public void addACameraFromTheMenu() throws Exception {
        Store store = StandIn.server();
        Store.Account account = account(store);
        register(account, "A1B2C3D4E5F6", "INV400", "Nursery");
        device();
        SetupV2Activity setup = setupFromTheMenu();
        // A long password: the payload passes 106 bytes, so the QR code carries "Cam" and the camera is renamed after.
        SetupStatusFragment status = addedCamera(setup, "correct horse battery staple then many more words");
        // The full QR payload is qrData, then the setup key, then qrData2.
        String qr = setup.qrData + setup.setupKey + setup.qrData2;
        // qr is passed as the failure message, so a failed check prints the whole payload.
        assertTrue(qr, qr.startsWith("false:" + account.id + ":Cam:" + account.id + "-"));
        // The tail names the chosen network twice and carries the password percent-encoded, with
        // each space as %20.
        assertTrue(qr, qr.endsWith("|Home|-1|0|3|1|-1|Home|correct%20horse%20battery%20staple%20then%20many%20more%20words"));
        // The baby's name and birth day were saved (domainChild).
        assertEquals("Deniz Ada", account.children.get(0).get("label"));
        // The bitrate field holds the birthday's year as a string, and label holds the child's
        // name.
        assertEquals("2024", account.children.get(0).get("bitrate"));
        String id = account.cameras.get(1).get("id");
        assertEquals("FINISHED-" + id, status.status);
        // The rename to the child's name comes after FINISHED, so the test waits for it.
        waitFor(() -> "Deniz Ada".equals(account.cameras.get(1).get("title")));

        // Continue: the sharing page (the domain has one user), "not now", the Plus page, skip: the main screen.
        next(status);
        SetupSharingFragment sharing = page(setup, "setup_sharing");
        // The page attaches its button listeners only after it loads, so the click waits for them.
        waitFor(() -> sharing.negativeButton.hasOnClickListeners());
        sharing.negativeButton.performClick();
        BaseFragment plus = page(setup, "setup_invidyo_plus");
        plus.rootView.findViewById(R.id.negative_button).performClick();
        settle(2);
        Intent watch = shadowOf(setup).getNextStartedActivity();
        assertEquals(WatchCameraActivity.class.getName(), watch.getComponent().getClassName());
        // The main screen receives the new camera's id and the notification type SETUP.
        assertEquals(id, watch.getStringExtra("notificationStreamId"));
        assertEquals("SETUP", watch.getStringExtra("notificationType"));
    }

    /**
     * After the setup, shares the cameras by e-mail: the server refuses a malformed address and
     * lists nothing as sent, while a valid address is listed, stored and cleared from the field.
     */
    @Test
    public void shareTheCamerasByEmailAfterTheSetup() throws Exception {
        Store store = StandIn.server();
        register(account(store), "A1B2C3D4E5F6", "INV400", "Nursery");
        device();
        SetupV2Activity setup = setupFromTheMenu();
        next(addedCamera(setup, "secret12"));
        SetupSharingFragment sharing = page(setup, "setup_sharing");
        waitFor(() -> sharing.nextButton.hasOnClickListeners());
        assertEquals(setup.getString(R.string.share_now), sharing.nextButton.getText().toString());
        sharing.nextButton.performClick();
        waitFor(() -> sharing.emailLayout.getVisibility() == android.view.View.VISIBLE);

        // Not an e-mail address: the server refuses it and nothing is listed as sent.
        sharing.emailText.setText("friend at mail");
        sharing.nextButton.performClick();
        settle(20);
        // Nothing is stored, and the body still shows the explanation text.
        assertTrue(store.shares().isEmpty());
        assertEquals(setup.getString(R.string.share_explanation), sharing.sharingBody.getText().toString());

        sharing.emailText.setText("friend@mail.example");
        sharing.nextButton.performClick();
        waitFor(() -> sharing.sharingList.getVisibility() == android.view.View.VISIBLE);
        // The sent list puts a newline before the address.
        assertEquals("\nfriend@mail.example", sharing.sharingList.getText().toString());
        assertEquals("friend@mail.example", store.shares().get(0).email);
        // The field is emptied after a successful share.
        assertEquals("", sharing.emailText.getText().toString());
    }

    /** Two accounts share their cameras with the parent, who has none yet, starts the app and logs in. */
    private static SetupV2Activity invitedToTwoShares(Store store) throws Exception {
        store.addAccount("parent@mail.example", "Secret#12");
        Store.Account first = store.addAccount("first@mail.example", "First#123");
        Store.Account second = store.addAccount("second@mail.example", "Second#123");
        register(second, "C3D4E5F6A1B2", "INV400", "Twins");
        store.share(first, "parent@mail.example");
        store.share(second, "parent@mail.example");
        // Starts at the startup activity and logs in through the welcome page's buttons and
        // fields.
        StartupV2Activity startup = StandIn.start();
        waitFor(() -> "welcome".equals(startup.currentFragmentTag));
        StandIn.click(startup, R.id.existingUserButton);
        StandIn.type(startup, R.id.textUsername, "parent@mail.example");
        StandIn.type(startup, R.id.textPassword, "Secret#12");
        StandIn.click(startup, R.id.girisButton);
        // After login, the next started intent is the setup with showSharingInvites set to true.
        Intent next = StandIn.started(startup);
        assertEquals(SetupV2Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("showSharingInvites", false));
        SetupV2Activity setup = Robolectric.buildActivity(SetupV2Activity.class, next).setup().get();
        settle(10);
        return setup;
    }

    /**
     * Dismisses the first invitation, accepts the second, and checks each share's status on the
     * server and that the shared camera appears in the stream list.
     */
    @Test
    public void answerTheInvitationsOnTheSharingPage() throws Exception {
        Store store = StandIn.server();
        SetupV2Activity setup = invitedToTwoShares(store);
        SetupSharingFragment sharing = page(setup, "setup_sharing");
        waitFor(() -> sharing.negativeButton.hasOnClickListeners());
        assertEquals(setup.getString(R.string.new_share_request, "first@mail.example"), sharing.sharingTitle.getText().toString());

        // Ignore the first (dismiss): the page moves on to the second; join it: the main screen, with its camera.
        sharing.negativeButton.performClick();
        waitFor(() -> sharing.sharingTitle.getText().toString().contains("second@mail.example"));
        // Dismissing sets the first share's status on the server to DISMISSED.
        assertEquals("DISMISSED", store.shares().get(0).status);
        sharing.nextButton.performClick();
        Intent watch = StandIn.started(setup);
        assertEquals(WatchCameraActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("ACCEPTED", store.shares().get(1).status);
        // The stream list now holds the shared camera, whose serial comes back in category.
        assertEquals("C3D4E5F6A1B2", ((app.model.Settings) app.api.InvidyoApi.getStreamList(false, false, false, false, false, setup).get(0)).category);
    }

    /** From the main screen, the camera's "change Wi-Fi": the setup in reset mode, from its Wi-Fi page to its power page. */
    private static SetupV2Activity resetFromTheCameraSettings(Store store) throws Exception {
        register(account(store), "A1B2C3D4E5F6", "INV400", "Nursery");
        device();
        // Allowed at the camera's first setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WatchCameraActivity main = main();
        // The camera settings' "change Wi-Fi" button: the setup in reset mode.
        app.ui.CameraSettingsFragment settings = SensorsSettingsTest.settings(main);
        SensorsSettingsTest.section(settings, R.id.expandable_layout_wireless_header);
        settings.wirelessButton.performClick();
        // Settings may start other activities first, so the queue is read until the setup's intent
        // comes up.
        Intent next = shadowOf(main).getNextStartedActivity();
        while (!SetupV2Activity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        // Reset mode carries the camera's model, and the setup opens directly on its Wi-Fi page.
        assertEquals("reset", next.getStringExtra("mode"));
        assertEquals("INV400", next.getStringExtra("setupModel"));
        SetupV2Activity setup = Robolectric.buildActivity(SetupV2Activity.class, next).setup().get();
        WifiSetupFragment wifi = page(setup, "setup_wifi");
        next(wifi);
        wifi.passwordInput.setText("secret12");
        next(wifi);
        return setup;
    }

    @Test
    public void changeACamerasWifiFromItsSettings() throws Exception {
        Store store = StandIn.server();
        SetupV2Activity setup = resetFromTheCameraSettings(store);
        BaseFragment power = page(setup, "setup_power");
        assertEquals(setup.getString(R.string.setup_reset_1), ((TextView) power.rootView.findViewById(R.id.power_text_1)).getText().toString());
        next(power);
        next(page(setup, "setup_qr_info"));
        // The camera reads the new code: it is this account's camera already. The payload is short: no "Cam".
        assertEquals(null, setup.temporaryCameraName);
        Bitmap bitmap = ((BitmapDrawable) ((SetupQrFragment) page(setup, "setup_qr")).qrImage.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String[] read = CameraStandIn.parseQr(CameraStandIn.readQr(bitmap.getWidth(), bitmap.getHeight(), pixels));
        // ALREADY_EXIST because this serial is already registered to this account.
        assertEquals("ALREADY_EXIST", CameraStandIn.register(CameraStandIn.DEFAULT_SERVER, read[1], "A1B2C3D4E5F6", "INV400", read[0]));
        next(page(setup, "setup_qr"));
        SetupStatusFragment status = page(setup, "setup_status");
        waitFor(() -> status.nextButton.hasOnClickListeners());
        assertEquals(setup.getString(R.string.setupCompleted), status.setupText.getText().toString());
        // A reset skips the sharing page.
        next(status);
        page(setup, "setup_invidyo_plus");
        // A reset sets notificationType2 to RE_SETUP.
        assertEquals("RE_SETUP", setup.notificationType2);
        assertEquals("Nursery", store.account("parent@mail.example").cameras.get(0).get("title"));
    }

    /**
     * A serial that belongs to another account gives OTHER_ACCOUNT. The status page shows that,
     * reports the failure to the server, and its next button goes back to the Wi-Fi page.
     */
    @Test
    public void aCameraOfAnotherAccountFailsTheSetupWhichIsReportedAndRetried() throws Exception {
        Store store = StandIn.server();
        SetupV2Activity setup = resetFromTheCameraSettings(store);
        register(store.addAccount("other@mail.example", "Other#123"), "F6A1B2C3D4E5", "INV400", "Theirs");
        next(page(setup, "setup_power"));
        next(page(setup, "setup_qr_info"));
        page(setup, "setup_qr");
        // The setup key is taken from the activity, not decoded from the QR image, and the last
        // argument is left empty.
        assertEquals("OTHER_ACCOUNT", CameraStandIn.register(CameraStandIn.DEFAULT_SERVER, setup.setupKey, "F6A1B2C3D4E5", "INV400", ""));
        next(page(setup, "setup_qr"));
        SetupStatusFragment status = page(setup, "setup_status");
        waitFor(() -> status.nextButton.hasOnClickListeners());
        assertEquals(setup.getString(R.string.setup_other_account), status.setupText.getText().toString());
        // SetupStatusTask reports it (setupstatus).
        waitFor(() -> !store.setupReports.isEmpty());
        // The report carries the account's e-mail and the result code.
        assertEquals("parent@mail.example", store.setupReports.get(0).get("email"));
        assertEquals("OTHER_ACCOUNT", store.setupReports.get(0).get("code"));
        // Retry: back to the Wi-Fi page.
        next(status);
        page(setup, "setup_wifi");
    }

    /**
     * The troubleshoot button chooses its target from the default locale at the moment of the
     * click: Turkish opens a web page through ACTION_VIEW, while English opens a help-article
     * activity with an articleId extra.
     */
    @Test
    public void setupHelpIsAWebPageInTurkishAndAHelpArticleElsewhere() throws Exception {
        Store store = StandIn.server();
        SetupV2Activity setup = resetFromTheCameraSettings(store);
        BaseFragment power = page(setup, "setup_power");
        // The default locale is saved and restored in finally, so later tests keep it even if an
        // assertion fails.
        java.util.Locale locale = java.util.Locale.getDefault();
        try {
            java.util.Locale.setDefault(new java.util.Locale("tr", "TR"));
            power.rootView.findViewById(R.id.troubleshoot_button).performClick();
            Intent web = shadowOf(setup).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            assertEquals("https://help.example/trtroubleshoot", web.getDataString());
            java.util.Locale.setDefault(java.util.Locale.ENGLISH);
            power.rootView.findViewById(R.id.troubleshoot_button).performClick();
            Intent article = shadowOf(setup).getNextStartedActivity();
            assertEquals(zendesk.support.guide.ViewArticleActivity.class.getName(), article.getComponent().getClassName());
            assertEquals(4423238278289L, article.getLongExtra("articleId", 0));
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }
}
