package tr.com.obbetec.invidyo;

import android.view.View;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import app.model.Video;
import app.ui.FaceFragment;
import camera.CameraStandIn;
import server.Store;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

import static org.junit.Assert.assertEquals;
import static tr.com.obbetec.invidyo.StandIn.account;
import static tr.com.obbetec.invidyo.StandIn.main;
import static tr.com.obbetec.invidyo.StandIn.register;
import static tr.com.obbetec.invidyo.StandIn.settle;
import static tr.com.obbetec.invidyo.StandIn.top;
import static tr.com.obbetec.invidyo.StandIn.waitFor;

/** The faces and smiles screens' jobs, from the app's start, on face snaps the camera stand-in sent. */
@RunWith(RobolectricTestRunner.class)
public class FacesTest {

    private static final String SERIAL = "A1B2C3D4E5F6";

    @AfterClass
    public static void stopServer() {
        server.StandInServer.stop();
    }

    /** The main screen of a fresh account with one camera. */
    private static WatchCameraActivity start() throws Exception {
        Store store = StandIn.server();
        register(account(store), SERIAL, "INV400", "Nursery");
        return main();
    }

    /** A face snap (type face or smile) the camera sends, minutes ago, with an image; key: the camera's key for the face, or null. */
    private static void snap(String type, int minutesAgo, String key, boolean clip) throws Exception {
        Map<String, String> record = new LinkedHashMap<>();
        record.put("serial", SERIAL);
        record.put("kind", "event");
        record.put("type", type);
        record.put("time", String.valueOf(System.currentTimeMillis() - minutesAgo * 60_000L));
        record.put("image", "snap.jpg");
        record.put("image.data", Base64.getEncoder().encodeToString(new byte[]{1, 2, 3}));
        if (key != null) {
            record.put("person", key);
        }
        if (clip) {
            record.put("clip", "clip.mp4");
            record.put("clip.data", Base64.getEncoder().encodeToString(new byte[]{4, 5, 6}));
        }
        CameraStandIn.send(CameraStandIn.DEFAULT_SERVER, record);
    }

    /** The bottom menu's "more" drawer, its faces button, then the screen once its grid is in. */
    private static FaceFragment openFaces(WatchCameraActivity main, int faces) throws Exception {
        main.findViewById(R.id.menu_expand_button).performClick();
        settle(4);
        main.findViewById(R.id.menu_faces_button).performClick();
        settle(10);
        assertEquals("face", main.currentFragmentTag);
        FaceFragment face = (FaceFragment) top(main);
        waitFor(() -> face.events.size() == faces);
        settle(4);
        return face;
    }

    @Test
    public void lastSeenFacesShowOneEntryPerFaceNewestFirst() throws Exception {
        WatchCameraActivity main = start();
        snap("face", 30, "k1", true);
        snap("face", 20, null, false);
        snap("smile", 10, "k1", false);
        FaceFragment face = openFaces(main, 2);

        Video newest = (Video) face.events.get(0);
        assertEquals(2, newest.images.size());
        assertEquals(null, newest.startTime);
        assertEquals(View.VISIBLE, face.faceRecycler.getVisibility());
        assertEquals(2, face.faceRecycler.getChildCount());
    }
}
