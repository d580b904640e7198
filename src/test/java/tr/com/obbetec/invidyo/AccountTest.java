/*
 * Drives the account, baby-information and support screens under Robolectric. Each test builds
 * fresh server data with StandIn.server(), opens a screen from the main screen, acts on its views
 * and dialogs, and then checks both the views and what the server store recorded. The helpers
 * share one pattern: act, then settle or poll with waitFor, because loads and saves finish after
 * the clicks return. A class-level teardown stops the server and clears the ticket-update map once
 * all tests are done.
 */
package tr.com.obbetec.invidyo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.reactions.ReactionHelper;
import server.Store;
import tr.com.obbetec.invidyo.activity.AccountActivity;
import tr.com.obbetec.invidyo.activity.BabyInformationActivity;
import tr.com.obbetec.invidyo.activity.SupportActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;
import zendesk.support.RequestProvider;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.requestlist.RequestListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tr.com.obbetec.invidyo.StandIn.account;
import static tr.com.obbetec.invidyo.StandIn.main;
import static tr.com.obbetec.invidyo.StandIn.open;
import static tr.com.obbetec.invidyo.StandIn.register;
import static tr.com.obbetec.invidyo.StandIn.settle;
import static tr.com.obbetec.invidyo.StandIn.started;
import static tr.com.obbetec.invidyo.StandIn.waitFor;

/** The account, baby-information and support screens, from the app's start through the side menu. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs once after all tests: stops the server behind the store and empties the static
     * ticket-update map, so no state carries into other test classes in the same run.
     */
    @AfterClass
    public static void stopServer() {
        server.StandInServer.stop();
        RequestProvider.UPDATES.clear();
    }

    /**
     * The account comes from account(store). With camera set, one camera is registered before the
     * screen opens, which decides whether the camera list has a row and whether account deletion
     * is refused.
     */
    private static AccountActivity accountScreen(Store store, boolean camera) throws Exception {
        Store.Account account = account(store);
        if (camera) {
            register(account, "A1B2C3D4E5F6", "INV400", "Nursery");
        }
        return loaded(open(main(), R.id.account_button_wrapper, AccountActivity.class));
    }

    /** The screen once its cameras and its shares are in: each sets the delete button's rule. */
    private static AccountActivity loaded(AccountActivity screen) throws InterruptedException {
        // Waits for the adapters to be set rather than for row counts, since an empty list still
        // gets an adapter once its load has come back.
        waitFor(() -> ((ListView) screen.findViewById(R.id.delete_cam_list)).getAdapter() != null
                && ((ListView) screen.findViewById(R.id.outgoing_share_list)).getAdapter() != null);
        return screen;
    }

    /** The row a panel's list shows at that position, and a click on one of its buttons. */
    private static void clickRow(Activity activity, int list, int position, int button) throws Exception {
        ListView view = activity.findViewById(list);
        // The row is built from the adapter with no recycled view instead of taken from the
        // ListView's children, so it works even before the list has laid the row out; the click
        // runs the adapter's own button handler.
        view.getAdapter().getView(position, null, view).findViewById(button).performClick();
        settle(2);
    }

    /**
     * Presses a button of the newest AlertDialog, then settles with a count of 20 so the work the
     * answer starts can run before the caller checks it.
     */
    private static void answer(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle(20);
    }

    private static String message() {
        // Reads the platform message view of the newest dialog, which holds the text passed as the
        // dialog's message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void profileShowsAndChangesTheUnitAndTheTimeZone() throws Exception {
        Store store = StandIn.server();
        AccountActivity screen = accountScreen(store, true);
        // Looked up by email so the assertions below read the fields the screen sends to the
        // server.
        Store.Account account = store.account("parent@mail.example");
        assertEquals("parent@mail.example", ((TextView) screen.findViewById(R.id.account_name_text)).getText().toString());
        RadioGroup units = screen.temperatureUnitGroup;
        // Celsius (the server's unit) is the first button; the time zone is the account's.
        assertEquals(units.getChildAt(0).getId(), units.getCheckedRadioButtonId());
        assertEquals("Europe/Istanbul", screen.timeZoneSpinner.getSelectedItem().toString());

        // The second button is Fahrenheit; the test waits for the app's profile to switch, then
        // checks that the server stored the unit by name.
        units.getChildAt(1).performClick();
        waitFor(() -> InvidyoApplication.profile.unit == app.http.TemperatureUnit.FAHRENHEIT);
        assertEquals("FAHRENHEIT", account.temperatureUnit);
        assertEquals(app.http.TemperatureUnit.FAHRENHEIT, InvidyoApplication.profile.unit);

        Spinner zones = screen.timeZoneSpinner;
        // The spinner's order comes from the app's zone list, so the UTC entry is searched for;
        // selecting it fires the spinner's listener, and the test then waits for the account's
        // zone to change.
        for (int i = 0; i < zones.getCount(); i++) {
            if ("UTC".equals(zones.getItemAtPosition(i).toString())) {
                zones.setSelection(i);
            }
        }
        waitFor(() -> "UTC".equals(account.timeZone));
        assertEquals("UTC", account.timeZone);
        assertEquals(View.VISIBLE, screen.logoutButton.getVisibility());
    }

    @Test
    public void backgroundAudioIsKeptAsAPreference() throws Exception {
        AccountActivity screen = accountScreen(StandIn.server(), true);
        android.content.SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(screen);
        // On unless switched off.
        screen.findViewById(R.id.play_audio_background_switch).performClick();
        // Each getBoolean default is the opposite of the expected value, so each assertion passes
        // only if the switch actually stored a value.
        assertFalse(preferences.getBoolean("playAudioInBackground", true));
        screen.findViewById(R.id.play_audio_background_switch).performClick();
        assertTrue(preferences.getBoolean("playAudioInBackground", false));
    }

    @Test
    public void memoryQuotaIsShownForACameraThatKeepsMemories() throws Exception {
        Store store = StandIn.server();
        Store.Account account = account(store);
        register(account, "A1B2C3D4E5F6", "INV400", "Nursery");
        // Marking the camera seekable is what lets the memory quota header appear; the
        // camera-deletion test, which does not set it, expects the header gone.
        account.cameras.get(0).put("seekable", "true");
        // A quarter of an hour of the hour's quota is kept in memories.
        server.MemoryArea.quota(account, 3_600_000L);
        store.addRecord("A1B2C3D4E5F6", "memory", java.util.Map.of("duration", "900000"));
        // Opened without loaded(), as this test waits on the quota text itself.
        AccountActivity screen = open(main(), R.id.account_button_wrapper, AccountActivity.class);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.expandable_layout_memory_quota_header).getVisibility());
        screen.memoryQuotaHeader.performClick();
        // Polls for both the expansion and a non-empty first line, since the quota text arrives
        // after the header is opened.
        waitFor(() -> screen.memoryQuotaLayout.isExpanded() && ((TextView) screen.findViewById(R.id.quota_panel_text_1)).getText().length() > 0);
        assertTrue(screen.memoryQuotaLayout.isExpanded());
        // 900,000 of 3,600,000 ms is 25 percent, the number the title is formatted with; the
        // second line formats both durations with the app's own formatter, so the test does not
        // depend on its output format.
        assertEquals(screen.getString(R.string.remaining_quota_title_percentage, "25"),
                ((TextView) screen.findViewById(R.id.quota_panel_text_1)).getText().toString());
        assertEquals(screen.getString(R.string.remaining_quota, ReactionHelper.formatDuration(900_000L),
                ReactionHelper.formatDuration(3_600_000L)),
                ((TextView) screen.findViewById(R.id.quota_panel_text_2)).getText().toString());
    }

    @Test
    public void aCameraIsDeletedFromTheCameraList() throws Exception {
        Store store = StandIn.server();
        AccountActivity screen = accountScreen(store, true);
        // No camera keeps memories: the quota panel stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.expandable_layout_memory_quota_header).getVisibility());
        screen.camerasHeader.performClick();
        settle(10);
        ListView list = screen.findViewById(R.id.delete_cam_list);
        // One row for the single registered camera.
        assertEquals(1, list.getAdapter().getCount());

        clickRow(screen, R.id.delete_cam_list, 0, R.id.delete_button);
        // The confirmation names the camera by the name it was registered with.
        assertEquals(screen.getString(R.string.delete_cam_sure_string, "Nursery"), message());
        answer(DialogInterface.BUTTON_POSITIVE);
        // The list is rebuilt after the server call, so the test polls for an empty adapter before
        // checking the store.
        waitFor(() -> ((ListView) screen.findViewById(R.id.delete_cam_list)).getAdapter().getCount() == 0);
        assertTrue(store.account("parent@mail.example").cameras.isEmpty());
    }

    @Test
    public void usersAndSharesAreListedAddedAndRemoved() throws Exception {
        Store store = StandIn.server();
        Store.Account parent = account(store);
        register(parent, "A1B2C3D4E5F6", "INV400", "Nursery");
        // Grandma has an account and an accepted share, so she counts as a joined user; the nanny
        // share keeps its initial status and so shows as a pending invitation.
        store.addAccount("grandma@mail.example", "Grandma#1");
        store.share(parent, "grandma@mail.example").status = "ACCEPTED";
        store.share(parent, "nanny@mail.example");
        AccountActivity screen = loaded(open(main(), R.id.account_button_wrapper, AccountActivity.class));
        screen.sharingHeader.performClick();
        settle(10);

        // The user who joined is listed (the account itself is not); the pending invitation too.
        ListView users = screen.findViewById(R.id.incoming_share_list);
        ListView pending = screen.findViewById(R.id.outgoing_share_list);
        assertEquals(1, users.getAdapter().getCount());
        assertEquals(1, pending.getAdapter().getCount());
        // Rows are SessionRecord items whose body carries the user's email.
        assertEquals("grandma@mail.example", ((app.model.SessionRecord) users.getAdapter().getItem(0)).body);

        screen.findViewById(R.id.add_share_button).performClick();
        settle(2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's input is found by type with findEdit, not by id.
        findEdit(dialog.getWindow().getDecorView()).setText("uncle@mail.example");
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ((ListView) screen.findViewById(R.id.outgoing_share_list)).getAdapter().getCount() == 2);
        // The two earlier shares plus the new invitation.
        assertEquals(3, store.shares().size());

        // Removing the user who joined ends the share.
        clickRow(screen, R.id.incoming_share_list, 0, R.id.delete_button);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> screen.findViewById(R.id.incoming_share_list_empty).getVisibility() == View.VISIBLE);
        // What is left is the nanny's pending share and the new invitation.
        assertEquals(2, store.shares().size());
        assertEquals(0, ((ListView) screen.findViewById(R.id.incoming_share_list)).getAdapter().getCount());
    }

    /**
     * Depth-first search of a view tree: returns the view itself if it is an EditText, else the
     * first EditText found among its children in index order, or null when there is none.
     */
    private static android.widget.EditText findEdit(View view) {
        if (view instanceof android.widget.EditText) {
            return (android.widget.EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText edit = findEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (edit != null) {
                    return edit;
                }
            }
        }
        return null;
    }

    @Test
    public void deletingTheAccountRemovesItAndLogsOut() throws Exception {
        Store store = StandIn.server();
        // No camera, so the deletion is allowed to go ahead.
        AccountActivity screen = accountScreen(store, false);
        screen.deleteAccountHeader.performClick();
        settle(10);
        screen.findViewById(R.id.delete_account_btn).performClick();
        settle(2);
        // The allowed path first asks for confirmation with the info message, while the refused
        // path shows delete_account_disabled instead.
        assertEquals(screen.getString(R.string.delete_account_info), message());
        answer(DialogInterface.BUTTON_POSITIVE);
        // Polls until the activity finishes, as the deletion and the logout complete
        // asynchronously.
        waitFor(screen::isFinishing);
        assertNull(store.account("parent@mail.example"));
        // The forced logout forgot the stored login and started the app again.
        assertTrue(InvidyoApplication.getUsername() == null || InvidyoApplication.getUsername().isEmpty());
        assertNotNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void deletingTheAccountIsRefusedWhileCamerasRemainOrOthersShareTheDomain() throws Exception {
        Store store = StandIn.server();
        AccountActivity withCamera = accountScreen(store, true);
        withCamera.findViewById(R.id.delete_account_btn).performClick();
        settle(2);
        assertEquals(withCamera.getString(R.string.delete_account_disabled), message());
        // Here the positive button only dismisses the dialog, and the account must survive.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(store.account("parent@mail.example"));

        // No camera, but two users joined the domain.
        store.account("parent@mail.example").cameras.clear();
        for (String email : new String[]{"grandma@mail.example", "nanny@mail.example"}) {
            store.addAccount(email, "Other#123");
            store.share(store.account("parent@mail.example"), email).status = "ACCEPTED";
        }
        // Built directly rather than from the menu, so it loads the changed store: no cameras and
        // two accepted shares.
        AccountActivity withUsers = loaded(Robolectric.buildActivity(AccountActivity.class).setup().get());
        // domainUsers holds the two joined users, which on its own makes the deletion refused.
        assertEquals(2, withUsers.domainUsers.size());
        withUsers.findViewById(R.id.delete_account_btn).performClick();
        settle(2);
        assertEquals(withUsers.getString(R.string.delete_account_disabled), message());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(store.account("parent@mail.example"));
    }

    @Test
    public void babyInformationIsCreatedThenUpdatedAndAnEmptyNameIsRefused() throws Exception {
        Store store = StandIn.server();
        register(account(store), "A1B2C3D4E5F6", "INV400", "Nursery");
        BabyInformationActivity screen = open(main(), R.id.baby_info_button_wrapper, BabyInformationActivity.class);
        // No record yet: "save", disabled until the form is filled.
        assertEquals(screen.getString(R.string.save), screen.saveButton.getText().toString());
        assertFalse(screen.saveButton.isEnabled());

        screen.nameInput.setText("Deniz");
        screen.birthdayInput.performClick();
        settle(2);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 2 reads back below as 03.
        picker.updateDate(2024, 2, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Boy maps to genderSelection 1 and girl to 2, as the read-back checks show.
        screen.findViewById(R.id.boy_button).performClick();
        screen.pretermCheck.performClick();
        // Preterm week position 5; settling lets the form's checks re-enable the save button.
        screen.weekSpinner.setSelection(5);
        settle(4);
        assertTrue(screen.saveButton.isEnabled());
        screen.saveButton.performClick();
        // Once the record is saved it exists, and the button label turns to update.
        waitFor(() -> screen.getString(R.string.update).equals(screen.saveButton.getText().toString()));
        assertEquals(screen.getString(R.string.update), screen.saveButton.getText().toString());

        // A fresh screen reads the record back.
        BabyInformationActivity again = Robolectric.buildActivity(BabyInformationActivity.class).setup().get();
        waitFor(() -> again.nameInput.getText().length() > 0);
        assertEquals("Deniz", again.nameInput.getText().toString());
        assertEquals("15/03/2024", again.birthdayInput.getText().toString());
        assertEquals(1, again.genderSelection);
        assertTrue(again.pretermCheck.isChecked());
        assertEquals(5, again.weekSpinner.getSelectedItemPosition());

        again.nameInput.setText("");
        settle(2);
        // An empty name disables saving, even for an existing record.
        assertFalse(again.saveButton.isEnabled());
        again.nameInput.setText("Deniz Ada");
        again.findViewById(R.id.girl_button).performClick();
        settle(2);
        again.saveButton.performClick();
        // Waits until the server's first child record carries the new name.
        waitFor(() -> "Deniz Ada".equals(store.account("parent@mail.example").children.get(0).get("label")));
        BabyInformationActivity third = Robolectric.buildActivity(BabyInformationActivity.class).setup().get();
        waitFor(() -> third.nameInput.getText().length() > 0);
        assertEquals("Deniz Ada", third.nameInput.getText().toString());
        assertEquals(2, third.genderSelection);
    }

    @Test
    public void babyInformationWithMoreThanFifteenPretermWeeksShowsTheLastWeek() throws Exception {
        Store store = StandIn.server();
        Store.Account account = account(store);
        register(account, "A1B2C3D4E5F6", "INV400", "Nursery");
        // A record saved elsewhere with 16 preterm weeks; the spinner's last entry is 15 weeks.
        account.children.add(new java.util.HashMap<>(java.util.Map.of("presetId", "1", "label", "Deniz",
                "width", "15", "height", "3", "bitrate", "2024", "quality", "1", "priority", "16")));
        BabyInformationActivity screen = open(main(), R.id.baby_info_button_wrapper, BabyInformationActivity.class);
        waitFor(() -> screen.nameInput.getText().length() > 0);
        assertTrue(screen.pretermCheck.isChecked());
        // Selects the last position, count minus one, rather than an index past the end of the
        // list.
        assertEquals(screen.weekSpinner.getCount() - 1, screen.weekSpinner.getSelectedItemPosition());
    }

    @Test
    public void supportOpensTheHelpCenterAndTheTicketsAndShowsTheUpdatedTicketsDot() throws Exception {
        Store store = StandIn.server();
        register(account(store), "A1B2C3D4E5F6", "INV400", "Nursery");
        // Clears ticket updates left by other tests, so the dot starts hidden.
        RequestProvider.UPDATES.clear();
        WatchCameraActivity main = main();
        SupportActivity screen = open(main, R.id.support_button_wrapper, SupportActivity.class);
        assertEquals(View.GONE, screen.findViewById(R.id.contact_us_button_alert).getVisibility());

        screen.findViewById(R.id.knowledge_base).performClick();
        // started(screen) gives the intent the screen launched; the knowledge base opens the help
        // center, and contact us opens the request list.
        assertEquals(HelpCenterActivity.class.getName(), started(screen).getComponent().getClassName());
        screen.findViewById(R.id.contact_us).performClick();
        assertEquals(RequestListActivity.class.getName(), started(screen).getComponent().getClassName());

        // A ticket got an answer: the next time the screen shows, so does the dot.
        RequestProvider.UPDATES.put("42", 1);
        // Reopened from the same main screen, which reads the update map again.
        SupportActivity again = open(main, R.id.support_button_wrapper, SupportActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.contact_us_button_alert).getVisibility());
        // Cleared so later tests do not see the update.
        RequestProvider.UPDATES.clear();
    }
}
