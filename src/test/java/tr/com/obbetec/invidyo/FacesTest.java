/*
 * These Robolectric tests drive the app's faces and smiles screens from its launch. Each test
 * first registers one camera on the account in the server's Store. It then has the camera send
 * face or smile snaps through CameraStandIn, and sometimes labels persons through InvidyoApi. It
 * opens screens from the bottom menu and taps their views. Every helper that clicks then calls
 * settle, or waits with waitFor, so the main looper and background loading run before the
 * assertions read the fragments' lists and views. The final test calls InvidyoApi directly to
 * check labelling and paging without any views.
 */
package tr.com.obbetec.invidyo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.api.InvidyoApi;
import app.model.Video;
import app.player.VideoPlayer;
import app.ui.FaceFragment;
import app.ui.FaceNotFoundSheet;
import app.ui.SmileFragment;
import camera.CameraStandIn;
import server.Store;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tr.com.obbetec.invidyo.StandIn.account;
import static tr.com.obbetec.invidyo.StandIn.main;
import static tr.com.obbetec.invidyo.StandIn.register;
import static tr.com.obbetec.invidyo.StandIn.settle;
import static tr.com.obbetec.invidyo.StandIn.top;
import static tr.com.obbetec.invidyo.StandIn.waitFor;

/** The faces and smiles screens' jobs, from the app's start, on face snaps the camera stand-in sent. */
@RunWith(RobolectricTestRunner.class)
public class FacesTest {

    /**
     * Used both to register the camera and in every snap record, so each snap belongs to the
     * registered camera; the last test also passes it to InvidyoApi's queries.
     */
    private static final String SERIAL = "A1B2C3D4E5F6";

    /** Activities get a display's context, as on a device (the smile pager's gesture views ask it for the display). */
    @BeforeClass
    public static void displayContexts() {
        // Set before each test's Robolectric environment is built; it is cleared again once the
        // class's tests are done.
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("robolectric.createActivityContexts");
        // Runs once after all of the class's tests, stopping the server that the tests share.
        server.StandInServer.stop();
    }

    /** The main screen of a fresh account with one camera. */
    private static WatchCameraActivity start() throws Exception {
        // The camera must be registered in the store before main() launches the app, so the main
        // screen starts with it.
        Store store = StandIn.server();
        register(account(store), SERIAL, "INV400", "Nursery");
        return main();
    }

    /**
     * A face snap (type face or smile) the camera sends, minutes ago, with an image and, if asked, a
     * clip; key: the camera's key for a face it saw before, or null. Returns its id.
     */
    private static long snap(String type, int minutesAgo, String key, boolean clip) throws Exception {
        // A LinkedHashMap keeps the fields in the order they are put, as they are sent.
        Map<String, String> record = new LinkedHashMap<>();
        record.put("serial", SERIAL);
        record.put("kind", "event");
        record.put("type", type);
        // The long literal keeps the product in long arithmetic; for example, 40 minutes gives now
        // minus 2,400,000 ms.
        record.put("time", String.valueOf(System.currentTimeMillis() - minutesAgo * 60_000L));
        record.put("image", "snap.jpg");
        // The image body travels base64-encoded in a text field next to its file name.
        record.put("image.data", Base64.getEncoder().encodeToString(new byte[]{1, 2, 3}));
        // With a null key the record has no person field, so that snap forms a face on its own in
        // the grid.
        if (key != null) {
            record.put("person", key);
        }
        if (clip) {
            record.put("clip", "clip.mp4");
            record.put("clip.data", Base64.getEncoder().encodeToString(new byte[]{4, 5, 6}));
        }
        // The camera's send returns the server's answer as text, parsed here as the snap's id,
        // which the tests compare with a Video's endTime.
        return Long.parseLong(CameraStandIn.send(CameraStandIn.DEFAULT_SERVER, record));
    }

    /** A person labelled earlier (through the app's own call) on these snaps. */
    private static void person(WatchCameraActivity main, String name, boolean onSmiles, long... snaps) {
        ArrayList<Long> ids = new ArrayList<>();
        for (long id : snaps) {
            ids.add(id);
        }
        // The tests query right after this call with no settle, so the labelling has taken effect
        // by the time it returns.
        InvidyoApi.labelPersonShowOnSmile("label", null, name, ids, onSmiles, main);
    }

    /** A button of the bottom menu, its "more" drawer opened first when the button is in it. */
    private static void menu(WatchCameraActivity main, int id) throws Exception {
        // A button inside the closed drawer is not VISIBLE; opening the drawer and settling lets
        // the layout change before the click.
        if (main.findViewById(id).getVisibility() != View.VISIBLE) {
            main.findViewById(R.id.menu_expand_button).performClick();
            settle(4);
        }
        main.findViewById(id).performClick();
        settle(10);
    }

    /** The faces screen from the bottom menu, once its grid holds that many faces. */
    private static FaceFragment openFaces(WatchCameraActivity main, int faces) throws Exception {
        menu(main, R.id.menu_faces_button);
        // Checks that the menu really switched to the faces screen before top(main) is cast to
        // FaceFragment.
        assertEquals("face", main.currentFragmentTag);
        FaceFragment face = (FaceFragment) top(main);
        // An exact count, so a test's expected number of entries also checks how snaps were
        // grouped.
        waitFor(() -> face.events.size() == faces);
        // The extra settle lets the RecyclerView lay out its rows;
        // findViewHolderForAdapterPosition returns null for rows not laid out yet.
        settle(4);
        return face;
    }

    /**
     * Null titles stay null in the list, which is how unlabelled faces appear in the assertions.
     */
    private static List<String> titles(List<?> faces) {
        List<String> titles = new ArrayList<>();
        for (Object face : faces) {
            titles.add(((Video) face).title);
        }
        return titles;
    }

    /** Taps the image of a grid row (or of a carousel row). */
    private static void tap(RecyclerView list, int position) throws Exception {
        // The row at this position must already be laid out, or the view holder is null.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.face_image).performClick();
        settle(6);
    }

    private static void click(FaceFragment face, int id) throws Exception {
        face.rootView.findViewById(id).performClick();
        settle(6);
    }

    private static void toolbar(WatchCameraActivity main, int id) throws Exception {
        main.toolbar.findViewById(id).performClick();
        settle(10);
    }

    /** The selected face (tapped in the grid) into a new person of that name, through the tag panel's form. */
    private static void nameNew(FaceFragment face, String name) throws Exception {
        // The order matters: the tag panel first, then its add-new form, then the name, then the
        // form's ok.
        click(face, R.id.label_facee_button);
        click(face, R.id.add_new_person_button);
        ((EditText) face.rootView.findViewById(R.id.tag_person_name_text)).setText(name);
        click(face, R.id.add_new_person_button_ok);
        // A longer settle covers the labelling request and the grid's reload.
        settle(30);
    }

    @Test
    public void lastSeenFacesShowOneEntryPerFaceAndAPersonOpensToItsSnaps() throws Exception {
        WatchCameraActivity main = start();
        // first and second share key k1, so they are one face; the keyless snap stands alone; k2,
        // sent 10 minutes ago, is newest. Labelling first as Ada brings second along, which gives
        // three grid entries.
        long first = snap("face", 40, "k1", true);
        snap("face", 30, null, false);
        long second = snap("smile", 20, "k1", false);
        snap("face", 10, "k2", false);
        person(main, "Ada", true, first);
        FaceFragment face = openFaces(main, 3);

        // Newest first by each face's newest snap: the unlabelled face k2, Ada (her two snaps), the lone snap.
        assertEquals(Arrays.asList(null, "Ada", null), titles(face));
        Video ada = (Video) face.events.get(1);
        // A grid entry's endTime holds the id of its newest snap: Ada's newest is second, from 20
        // minutes ago.
        assertEquals(second, (long) ada.endTime);
        assertEquals(2, ada.images.size());
        // An unlabelled row shows "..." as its name.
        assertEquals("...", name(face, 0));
        assertEquals("Ada", name(face, 1));

        tap(face.faceRecycler, 1);
        waitFor(() -> face.events.size() == 2);
        assertEquals("Ada", face.selectedEvent.title);
        assertEquals("Ada", ((TextView) main.toolbar.findViewById(R.id.cam_title_text)).getText().toString());
        assertEquals(View.VISIBLE, main.toolbar.findViewById(R.id.face_person_edit_button).getVisibility());
        assertEquals(second, (long) ((Video) face.events.get(0)).endTime);
        assertEquals(first, (long) ((Video) face.events.get(1)).endTime);

        // Back: the last-seen faces again.
        toolbar(main, R.id.back_fragment_button_left);
        // Going back clears selectedEvent and restores the three last-seen entries.
        waitFor(() -> face.events.size() == 3);
        assertNull(face.selectedEvent);
    }

    @Test
    public void aFaceIsNamedAndAnotherMergedIntoThatPerson() throws Exception {
        WatchCameraActivity main = start();
        // The grid gets two entries: the k1 face, newest at 10 minutes, in row 0, and the lone
        // snap in row 1.
        snap("face", 30, null, false);
        snap("face", 20, "k1", false);
        snap("face", 10, "k1", false);
        FaceFragment face = openFaces(main, 2);

        // The face k1 (two snaps) becomes Ada, and leaves the unlabelled faces.
        tap(face.faceRecycler, 0);
        nameNew(face, "Ada");
        // Waits until persons lists only Ada and the grid is left with the lone snap.
        waitFor(() -> titles(face.persons).equals(List.of("Ada")) && face.events.size() == 1);

        // The lone snap goes to Ada, picked in the persons carousel.
        tap(face.faceRecycler, 0);
        click(face, R.id.label_facee_button);
        // Ada is the only person, so she is carousel row 0; tapping her assigns the selected snap
        // and empties the grid.
        tap(face.faceTagRecycler, 0);
        waitFor(() -> face.events.isEmpty());

        // Going to smiles and back builds a new faces screen, whose single entry must be Ada with
        // all three snaps.
        menu(main, R.id.menu_smiles_button);
        FaceFragment again = openFaces(main, 1);
        assertEquals(List.of("Ada"), titles(again));
        assertEquals(3, ((Video) again.events.get(0)).images.size());
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        WatchCameraActivity main = start();
        snap("face", 10, null, false);
        FaceFragment face = openFaces(main, 1);

        tap(face.faceRecycler, 0);
        // A name of only a space is refused: no person is made, and the face stays untitled.
        nameNew(face, " ");
        assertTrue(face.persons.isEmpty());

        menu(main, R.id.menu_smiles_button);
        // The cast makes a one-element list holding null; Arrays.asList(null) would take null as
        // the whole array and throw a NullPointerException.
        assertEquals(Arrays.asList((String) null), titles(openFaces(main, 1)));
    }

    @Test
    public void aPersonIsRenamedAndHiddenFromTheSmiles() throws Exception {
        WatchCameraActivity main = start();
        // Both smiles have no key, so labelling the older one as Ada puts her in row 1, behind the
        // newer unlabelled smile.
        long smile = snap("smile", 20, null, false);
        snap("smile", 10, null, false);
        person(main, "Ada", true, smile);
        FaceFragment face = openFaces(main, 2);

        tap(face.faceRecycler, 1);
        waitFor(() -> face.events.size() == 1);
        toolbar(main, R.id.face_person_edit_button);
        assertEquals("Ada", face.editPersonNameText.getText().toString());
        // The switch starts on, matching the true passed when Ada was labelled.
        assertTrue(face.editIncludeInSmilesSwitch.I);
        face.editPersonNameText.setText("Ada Lovelace");
        face.editIncludeInSmilesSwitch.setOn(false);
        click(face, R.id.edit_new_person_button_ok);
        // The save must finish before going back, or the grid could reload the old name.
        settle(10);
        toolbar(main, R.id.back_fragment_button_left);
        waitFor(() -> titles(face).contains("Ada Lovelace"));

        // Her smile is left out of the smiles; the unrecognized one stays.
        menu(main, R.id.menu_smiles_button);
        SmileFragment smiles = (SmileFragment) top(main);
        // With Ada hidden, only the unrecognized smile is left; its startTime, which carries a
        // person's id (see personId), is null.
        waitFor(() -> smiles.smiles.size() == 1);
        assertNull(smiles.smiles.get(0).startTime);
    }

    /** The confirm dialog shown last, confirmed. */
    private static void confirm() throws Exception {
        // The latest dialog is the forget confirmation; getButton is only on AlertDialog, hence
        // the cast.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(10);
    }

    @Test
    public void aSnapIsForgottenFromAPersonsSnaps() throws Exception {
        WatchCameraActivity main = start();
        long older = snap("face", 20, null, false);
        long newer = snap("face", 10, null, false);
        // Both keyless snaps are labelled Ada together, so the grid shows one entry.
        person(main, "Ada", true, older, newer);
        FaceFragment face = openFaces(main, 1);
        tap(face.faceRecycler, 0);
        waitFor(() -> face.events.size() == 2);

        // Row 0 of Ada's snaps is the newer one, so the newer snap is forgotten and the older one
        // remains.
        tap(face.faceRecycler, 0);
        click(face, R.id.forget_face_button);
        confirm();
        assertEquals(1, face.events.size());
        assertEquals(older, (long) ((Video) face.events.get(0)).endTime);

        toolbar(main, R.id.back_fragment_button_left);
        // Back in the last-seen grid, Ada's entry now has the older snap as its newest.
        waitFor(() -> face.selectedEvent == null && face.events.size() == 1);
        assertEquals(older, (long) ((Video) face.events.get(0)).endTime);
    }

    @Test
    public void aFaceWithoutVideoOpensTheNotFoundSheetWhichForgetsIt() throws Exception {
        WatchCameraActivity main = start();
        long withClip = snap("face", 20, null, true);
        snap("face", 10, null, false);
        FaceFragment face = openFaces(main, 2);

        // Row 0 is the newer snap, which has no clip, so watching it opens the sheet tagged
        // no_face_video.
        tap(face.faceRecycler, 0);
        click(face, R.id.watch_face_button);
        FaceNotFoundSheet sheet = (FaceNotFoundSheet) main.getSupportFragmentManager().findFragmentByTag("no_face_video");
        assertEquals(1, sheet.faces.size());
        // The sheet's third child holds its buttons; the second of them forgets the face, leaving
        // one grid entry.
        android.view.ViewGroup buttons = (android.view.ViewGroup) ((android.view.ViewGroup) sheet.getView()).getChildAt(2);
        buttons.getChildAt(1).performClick();
        settle(10);
        assertEquals(1, face.events.size());
        assertTrue(((Video) face.events.get(0)).watchedTime != null);

        // The face left has a video: watching it plays its snap's clip.
        tap(face.faceRecycler, 0);
        click(face, R.id.watch_face_button);
        // Reads the stored record of the snap with the clip; its clip field must equal the URI the
        // ExoPlayer loads.
        String clip = server.StandInServer.start().store.record(withClip).fields.get("clip");
        waitFor(() -> VideoPlayer.exoPlayer != null && VideoPlayer.exoPlayer.getCurrentMediaItem() != null
                && clip.equals(VideoPlayer.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString()));
    }

    @Test
    public void smilesShowInTheGridAndByPersonInTheCarouselAndPageInThePager() throws Exception {
        WatchCameraActivity main = start();
        // Ada's smile is the oldest; the face snap is not a smile, so three smiles appear.
        long ada = snap("smile", 30, null, false);
        snap("face", 25, null, false);
        snap("smile", 20, null, false);
        snap("smile", 10, null, false);
        person(main, "Ada", true, ada);
        menu(main, R.id.menu_smiles_button);
        assertEquals("smile", main.currentFragmentTag);
        SmileFragment smiles = (SmileFragment) top(main);
        waitFor(() -> smiles.smiles.size() == 3);
        settle(4);
        assertEquals(3, smiles.gridRecycler.getChildCount());
        assertEquals(View.GONE, smiles.noSmileText.getVisibility());

        // Tapping the second smile opens the pager there, with its share bar; paging moves it on.
        tap(smiles.gridRecycler, 1);
        // The pager opens at the tapped grid position.
        assertEquals(1, smiles.pager.getCurrentItem());
        assertEquals(View.VISIBLE, smiles.shareBar.getVisibility());
        smiles.pager.setCurrentItem(2);
        settle(4);
        assertEquals(2, smiles.pager.getCurrentItem());

        main.toolbar.findViewById(R.id.smile_carousel_view).performClick();
        settle(6);
        assertEquals(View.VISIBLE, smiles.carouselRecycler.getVisibility());
        assertEquals(View.GONE, smiles.gridRecycler.getVisibility());
        // The carousel lists smiles newest first, so the unrecognized newest smile is row 0 and
        // Ada's oldest smile is row 2.
        assertEquals("Unrecognized", smileName(smiles, 0));
        // Scrolling makes row 2 laid out so its view holder exists.
        smiles.carouselRecycler.scrollToPosition(2);
        settle(6);
        assertEquals("Ada", smileName(smiles, 2));
    }

    /** The person's name a carousel row shows. */
    private static String smileName(SmileFragment smiles, int position) {
        // Null for a row not laid out, so callers scroll and settle first.
        RecyclerView.ViewHolder row = smiles.carouselRecycler.findViewHolderForAdapterPosition(position);
        return ((TextView) row.itemView.findViewById(R.id.smile_name)).getText().toString();
    }

    @Test
    public void labellingTakesAnUnlabelledFaceAlongMovesALabelledSnapAloneAndPagesByTheNewestSnap() throws Exception {
        WatchCameraActivity main = start();
        // a and b share key k1, and c has k2; labelling a as Ada brings b along, giving Ada two
        // snaps.
        long a = snap("face", 40, "k1", false);
        long b = snap("face", 30, "k1", false);
        long c = snap("face", 20, "k2", false);
        person(main, "Ada", true, a);
        assertEquals(2, InvidyoApi.getFaceSnaps(personId(main, "Ada"), false, null, SERIAL, false, false, 50, main).size());
        // Relabelling b, which Ada already has, moves only b, so Ada is left with one snap.
        person(main, "Bea", true, b);
        assertEquals(1, InvidyoApi.getFaceSnaps(personId(main, "Ada"), false, null, SERIAL, false, false, 50, main).size());
        assertEquals(List.of("Ada", "Bea"), titles(InvidyoApi.getLabeledPersons(main)));

        // Pages of one face: Bea (30 min ago), then older than her, Ada.
        List<?> first = InvidyoApi.getLastSeenPersons(false, null, SERIAL, 2, main);
        // A page of two: c's unlabelled face, from 20 minutes ago, then Bea at 30; Ada, at 40,
        // falls on the next page.
        assertEquals(Arrays.asList(null, "Bea"), titles(first));
        assertEquals(c, (long) ((Video) first.get(0)).endTime);
        // createdAt minus one of the page's last entry asks for strictly older entries, which
        // gives Ada.
        assertEquals(List.of("Ada"), titles(InvidyoApi.getLastSeenPersons(false, ((Video) first.get(1)).createdAt - 1, SERIAL, 2, main)));

        // Forgetting Ada's last snap leaves no Ada.
        InvidyoApi.labelPerson(null, "notaface", null, new ArrayList<>(List.of(a)), main);
        // Labelling a, Ada's only snap, as notaface leaves Ada with no snaps, so she disappears
        // from the persons.
        assertEquals(List.of("Bea"), titles(InvidyoApi.getLabeledPersons(main)));
    }

    /**
     * A labelled person's id is read from its startTime; the result is null when no person has
     * that name.
     */
    private static Long personId(WatchCameraActivity main, String name) {
        for (Object person : InvidyoApi.getLabeledPersons(main)) {
            if (name.equals(((Video) person).title)) {
                return ((Video) person).startTime;
            }
        }
        return null;
    }

    /** The name a grid row shows. */
    private static String name(FaceFragment face, int position) {
        // Reads the row's face_name text; the row must already be laid out.
        return ((TextView) face.faceRecycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.face_name)).getText().toString();
    }

    /** The titles of the grid's faces. */
    private static List<String> titles(FaceFragment face) {
        // Reads the titles of the entries the grid currently holds.
        return titles(face.events);
    }
}
