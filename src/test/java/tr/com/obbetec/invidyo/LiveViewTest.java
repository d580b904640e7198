package tr.com.obbetec.invidyo;

import android.view.View;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.http.HttpHelper;
import app.player.VideoPlayer;
import app.ui.LiveViewFragment;
import camera.CameraStandIn;
import server.Store;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tr.com.obbetec.invidyo.StandIn.account;
import static tr.com.obbetec.invidyo.StandIn.main;
import static tr.com.obbetec.invidyo.StandIn.register;
import static tr.com.obbetec.invidyo.StandIn.settle;
import static tr.com.obbetec.invidyo.StandIn.top;
import static tr.com.obbetec.invidyo.StandIn.waitFor;

/** The live view's jobs, from the app's start, on a camera registered and streaming through the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

    private static final String SERIAL = "A1B2C3D4E5F6";

    @AfterClass
    public static void stopServer() {
        server.StandInServer.stop();
    }

    /** The platform player decodes nothing here: every source it is given plays as an hour of media would. */
    @Before
    public void mediaPlays() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 100));
    }

    /** The camera sends one segment of its stream (a 188-byte MPEG-TS null packet), and its local URL if given. */
    private static void stream(String local) throws Exception {
        byte[] packet = new byte[188];
        Arrays.fill(packet, (byte) 0xFF);
        packet[0] = 0x47;
        packet[1] = 0x1F;
        packet[3] = 0x10;
        Map<String, String> fields = new LinkedHashMap<>(Map.of("serial", SERIAL, "kind", "stream", "segment", "live.ts",
                "segment.data", Base64.getEncoder().encodeToString(packet), "duration", "2"));
        if (local != null) {
            fields.put("local", local);
        }
        CameraStandIn.send(CameraStandIn.DEFAULT_SERVER, fields);
    }

    private static List<String> requests(Store store) {
        return store.records(SERIAL, "request").stream().map(r -> r.fields.get("action") + ":" + r.fields.getOrDefault("value", "")).toList();
    }

    private static WatchCameraActivity live(Store store) throws Exception {
        register(account(store), SERIAL, "INV400", "Nursery");
        stream(null);
        WatchCameraActivity main = main();
        waitFor(() -> VideoPlayer.player != null && VideoPlayer.player.isPlaying());
        return main;
    }

    @Test
    public void watchesTheCameraLiveAndGoesBack() throws Exception {
        Store store = StandIn.server();
        WatchCameraActivity main = live(store);
        LiveViewFragment watch = (LiveViewFragment) top(main);
        String url = main.primaryPlayer.currentMedia.sourceUrl;
        assertTrue(url, url.startsWith("https://media.service.example/media/"));
        String playlist = HttpHelper.sendPost(null, url, null, null);
        assertTrue(playlist, playlist.startsWith("#EXTM3U") && playlist.contains("live.ts"));
        assertEquals(View.GONE, watch.offlineOverlay.getVisibility());
        assertEquals("startstreaming:", requests(store).get(0));

        // Back on the single camera's own screen leaves for the camera list (it used to crash with no stream).
        main.onBackPressed();
        settle(20);
        assertEquals("cam_select", main.currentFragmentTag);
    }
}
