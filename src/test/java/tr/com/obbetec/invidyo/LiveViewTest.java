package tr.com.obbetec.invidyo;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.http.HttpHelper;
import app.model.MediaSource;
import app.player.VideoPlayer;
import app.ui.CameraSelectFragment;
import app.ui.LiveViewFragment;
import camera.CameraStandIn;
import server.Store;
import tr.com.obbetec.invidyo.activity.AccountActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;
import tr.com.obbetec.invidyo.player.StartStreamService;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tr.com.obbetec.invidyo.StandIn.account;
import static tr.com.obbetec.invidyo.StandIn.main;
import static tr.com.obbetec.invidyo.StandIn.register;
import static tr.com.obbetec.invidyo.StandIn.settle;
import static tr.com.obbetec.invidyo.StandIn.started;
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
        // The players are the app's statics; a test starts as a fresh process would.
        VideoPlayer.reset();
        VideoPlayer.mediaPlayer = null;
        VideoPlayer.current = null;
    }

    /** The camera sends one segment of its stream (the test clip), and its local URL if given. */
    private static void stream(String local) throws Exception {
        Map<String, String> fields = new LinkedHashMap<>(Map.of("serial", SERIAL, "kind", "stream", "segment", "live.ts",
                "segment.data", StandIn.clip(), "duration", "2"));
        if (local != null) {
            fields.put("local", local);
        }
        CameraStandIn.send(CameraStandIn.DEFAULT_SERVER, fields);
    }

    private static List<String> requests(Store store) {
        return store.records(SERIAL, "request").stream().map(r -> r.fields.get("action") + ":" + r.fields.getOrDefault("value", "")).toList();
    }

    private static WatchCameraActivity live(Store store) throws Exception {
        return live(store, null).get();
    }

    /** The camera registered and streaming, the app started on its screen and playing it. */
    private static ActivityController<WatchCameraActivity> live(Store store, String local) throws Exception {
        register(account(store), SERIAL, "INV400", "Nursery");
        stream(local);
        ActivityController<WatchCameraActivity> controller = Robolectric.buildActivity(WatchCameraActivity.class, started(StandIn.start())).setup();
        WatchCameraActivity main = controller.get();
        waitFor(() -> main.primaryPlayer != null && VideoPlayer.instance == main.primaryPlayer && VideoPlayer.player != null && VideoPlayer.player.isPlaying());
        return controller;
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
        // The camera's name as the title, the time in the date bar, no firmware banner without an offered update.
        assertEquals("Nursery", main.camTitleText.getText().toString());
        assertFalse(((TextView) watch.rootView.findViewById(R.id.current_date_text)).getText().toString().isEmpty());
        assertEquals(View.GONE, watch.controlPanel.getVisibility());
        assertFalse(watch.titleText.isShown());
        // An INV400's lullaby button, from the start in portrait.
        assertTrue(watch.lullabyButton.isShown());

        // The tutorial cards, until their last one's done button is tapped.
        View tutorial = watch.rootView.findViewById(R.id.tutorial_panel);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        RecyclerView cards = watch.rootView.findViewById(R.id.tutorial_recycler);
        int done = cards.getAdapter().getItemCount() - 1;
        cards.scrollToPosition(done);
        settle(2);
        cards.findViewHolderForAdapterPosition(done).itemView.findViewById(R.id.imageView).performClick();
        settle(10);
        assertEquals(View.GONE, tutorial.getVisibility());

        // Back on the single camera's own screen leaves for the camera list (it used to crash with no stream).
        main.onBackPressed();
        settle(20);
        assertEquals("cam_select", main.currentFragmentTag);
        assertNull(VideoPlayer.player);
        // The camera again: no more tutorial.
        RecyclerView list = ((CameraSelectFragment) top(main)).cameraList;
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.camera_image).performClick();
        waitFor(() -> "watch".equals(main.currentFragmentTag) && top(main) instanceof LiveViewFragment && top(main).getView() != null);
        assertEquals(View.GONE, top(main).getView().findViewById(R.id.tutorial_panel).getVisibility());
        // Its stream plays (and posts nothing after the test).
        waitFor(() -> main.primaryPlayer != null && VideoPlayer.instance == main.primaryPlayer && VideoPlayer.player != null && VideoPlayer.player.isPlaying());
    }

    @Test
    public void aTapOnTheVideoShowsThePanButtonsAndTheDateBarStays() throws Exception {
        Store store = StandIn.server();
        WatchCameraActivity main = live(store);
        LiveViewFragment watch = (LiveViewFragment) top(main);
        long now = SystemClock.uptimeMillis();
        watch.secondaryPlayer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        watch.secondaryPlayer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        settle(10);
        assertEquals(View.VISIBLE, watch.panUpButton.getVisibility());
        watch.panUpButton.performClick();
        watch.panDownButton.performClick();
        settle(10);
        assertTrue(requests(store).containsAll(List.of("pan_tilt:up", "pan_tilt:down")));
        // 5 s later the pan buttons hide; the date bar (below the video in portrait) stays readable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, watch.panUpButton.getVisibility());
        assertEquals(1f, watch.dateWrapper.getAlpha(), 0f);
    }

    /** The process's importance as the platform reports it (InvidyoApplication.isForeground reads it). */
    private static void importance(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = Process.myPid();
        process.importance = importance;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }

    @Test
    public void inTheBackgroundTheStreamsAudioPlaysOnWithItsNotification() throws Exception {
        Store store = StandIn.server();
        ActivityController<WatchCameraActivity> controller = live(store, null);
        WatchCameraActivity main = controller.get();
        // The platform creates the live view's surface once it is shown.
        SurfaceView surface = main.primaryPlayer.surfaceView;
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }

        // Home: the process leaves the foreground and the screen pauses.
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        controller.pause();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(StartStreamService.class.getName(), service.getComponent().getClassName());
        assertEquals("Nursery", service.getStringExtra("camName"));
        waitFor(() -> VideoPlayer.mediaPlayer != null && VideoPlayer.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(main.primaryPlayer.currentMedia.resolvePlayUrl()), shadowOf(VideoPlayer.mediaPlayer).getDataSource());
        assertFalse(VideoPlayer.player.isPlaying());

        // Back in the foreground: the audio and its notification end.
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        controller.resume();
        assertNull(VideoPlayer.mediaPlayer);
        assertEquals(StartStreamService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

        // "Play audio in background" switched off on the Account screen (side menu): the next pause plays nothing.
        main.findViewById(R.id.menu_button).performClick();
        settle(2);
        main.findViewById(R.id.top_menu_wrapper).findViewById(R.id.account_button_wrapper).performClick();
        settle(2);
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle(10);
        account.findViewById(R.id.play_audio_background_switch).performClick();
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        controller.pause();
        settle(4);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertNull(VideoPlayer.mediaPlayer);
    }

    /** The camera registered without a stream, the app started on its screen showing it offline. */
    private static LiveViewFragment offline() throws Exception {
        register(account(StandIn.server()), SERIAL, "INV400", "Nursery");
        LiveViewFragment watch = (LiveViewFragment) top(main());
        waitFor(() -> watch.offlineOverlay.getVisibility() == View.VISIBLE);
        return watch;
    }

    @Test
    public void withoutAStreamTheOfflineOverlayShowsAndTapToRetryPlays() throws Exception {
        LiveViewFragment watch = offline();
        WatchCameraActivity main = (WatchCameraActivity) watch.getActivity();
        assertEquals(main.getString(R.string.camera_offline), watch.camOfflineText.getText().toString());
        assertEquals(main.getString(R.string.tap_to_retry), watch.airText.getText().toString());

        stream(null);
        watch.rootView.findViewById(R.id.tap_to_reconnect_button).performClick();
        waitFor(() -> VideoPlayer.player != null && VideoPlayer.player.isPlaying());
        assertEquals(View.GONE, watch.offlineOverlay.getVisibility());
    }

    @Test
    public void anOfflineCameraThatComesOnlinePlaysAtTheAppsNextRefresh() throws Exception {
        LiveViewFragment watch = offline();
        WatchCameraActivity main = (WatchCameraActivity) watch.getActivity();
        stream(null);
        // The camera list's 5 s cache runs out, then the app's periodic refresh brings the online entry.
        settle(110);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor(() -> VideoPlayer.player != null && VideoPlayer.player.isPlaying());
        assertEquals(View.GONE, watch.offlineOverlay.getVisibility());
        // A later refresh leaves the playing stream as it is.
        VideoPlayer playing = main.primaryPlayer;
        watch.updateVideoOverlay();
        assertSame(playing, main.primaryPlayer);
    }

    @Test
    public void theStreamBacksRestartLoadsPlaysOnNoHiddenPlayerWhenItComesBeforeTheListShows() throws Exception {
        WatchCameraActivity main = live(StandIn.server());
        // Back's steps, the restarted stream's answer coming before the change of screen runs.
        ((LiveViewFragment) top(main)).startPlayback();
        waitFor(() -> VideoPlayer.player != null && VideoPlayer.instance == main.primaryPlayer);
        main.currentResource = null;
        main.showCamSelect(false);
        settle(20);
        assertNull(VideoPlayer.player);
    }

    @Test
    public void backOnAnOfflineCamerasLiveViewLeavesForTheCameraList() throws Exception {
        WatchCameraActivity main = (WatchCameraActivity) offline().getActivity();
        // Back asks for the stream once more: the camera's answer (offline) comes to a live view already left.
        main.onBackPressed();
        settle(40);
        assertEquals("cam_select", main.currentFragmentTag);
    }

    @Test
    public void aTurnedOffCameraTurnsOnAgainWithTapToTurnOn() throws Exception {
        Store store = StandIn.server();
        register(account(store), SERIAL, "INV400", "Nursery");
        stream(null);
        WatchCameraActivity first = main();
        // The camera settings' turn-off, three hours on its dial.
        SensorsSettingsTest.turnOffForThreeHours(first);
        // The app's next start: the live view shows the camera turned off.
        WatchCameraActivity main = main();
        LiveViewFragment watch = (LiveViewFragment) top(main);
        waitFor(() -> watch.offlineOverlay.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.cam_turned_off), watch.camOfflineText.getText().toString());
        assertEquals(main.getString(R.string.tap_to_turn_on), watch.airText.getText().toString());

        // ReconnectTask: openstream, then the live stream.
        watch.rootView.findViewById(R.id.tap_to_reconnect_button).performClick();
        waitFor(() -> VideoPlayer.player != null && VideoPlayer.player.isPlaying());
        assertFalse(main.currentResource.fullscreen);
        assertEquals(View.GONE, watch.offlineOverlay.getVisibility());
    }

    @Test
    public void aFirmwareUpdateTheCameraReportsIsOfferedAndStarted() throws Exception {
        Store store = StandIn.server();
        register(account(store), SERIAL, "INV400", "Nursery");
        CameraStandIn.send(CameraStandIn.DEFAULT_SERVER, Map.of("serial", SERIAL, "kind", "firmware", "version", "2.4.1"));
        WatchCameraActivity main = main();
        LiveViewFragment watch = (LiveViewFragment) top(main);
        assertEquals(View.VISIBLE, watch.controlPanel.getVisibility());
        watch.controlPanel.performClick();
        assertEquals(View.VISIBLE, watch.firmwareUpdateButton.getVisibility());
        watch.firmwareUpdateButton.performClick();
        waitFor(() -> watch.firmwareCloseText.getVisibility() == View.VISIBLE && watch.firmwareUpdateButton.getVisibility() == View.GONE);
        assertEquals(main.getString(R.string.firmware_update_started), watch.titleText.getText().toString());
        assertTrue(requests(store).contains("firmware_update:2.4.1"));
        assertNull(app.http.CameraRepository.loadCameras(true, main).get(0).firmwareInfo);
    }

    @Test
    public void aCameraOnTheLocalNetworkIsSwitchedToByTheMonitor() throws Exception {
        Store store = StandIn.server();
        WatchCameraActivity main = live(store, "rtsp://192.168.1.20:554/live").get();
        // PlayerMonitorTask's first check starts SwitchToLocalConnectionTask.
        waitFor(() -> main.primaryPlayer != null && main.primaryPlayer.isLocal && VideoPlayer.player.isPlaying());
        assertEquals("rtsp://192.168.1.20:554/live", main.primaryPlayer.currentMedia.sourceUrl);
    }

    /** An ijk player that plays and decodes at the rate a test sets. */
    private static final class Decoding extends IjkMediaPlayer {
        float fps;

        @Override
        public boolean isPlaying() {
            return true;
        }

        @Override
        public float getVideoDecodeFramesPerSecond() {
            return fps;
        }
    }

    /** Checks until the monitor restarts the stream (VideoPlayer.skipRestart set by the in-place restart); their count. */
    private static int checksToRestart(VideoPlayer vp, Decoding player, float... rates) {
        VideoPlayer.skipRestart = false;
        for (int i = 0; i < 20; i++) {
            player.fps = rates[Math.min(i, rates.length - 1)];
            vp.playerMonitor.run();
            if (VideoPlayer.skipRestart) {
                return i + 1;
            }
        }
        return -1;
    }

    @Test
    public void theMonitorRestartsAStalledStreamSoonerWhenItsRateIsLow() throws Exception {
        Store store = StandIn.server();
        WatchCameraActivity main = live(store);
        VideoPlayer vp = main.primaryPlayer;
        vp.lastReconnect = System.currentTimeMillis();
        Decoding player = new Decoding();
        VideoPlayer.player = player;
        // An unchanged rate under 10 fps: 4 unchanged checks after the first; at 10 fps and more: 8.
        assertEquals(6, checksToRestart(vp, player, 5f));
        assertEquals(10, checksToRestart(vp, player, 25f));
        // A changing rate is no stall.
        assertEquals(-1, checksToRestart(vp, player, 24f, 25f, 24f, 25f, 24f, 25f, 24f, 25f, 24f, 25f, 24f, 25f, 24f, 25f, 24f, 25f, 24f, 25f, 24f, 25f));
        assertEquals(0, vp.stallCount);
        // Released, the restarts still under way play nothing after the test.
        vp.release(false, false);
    }

    @Test
    public void resolvePlayUrlMapsTheStreamToItsAudio() {
        MediaSource wowza = new MediaSource();
        wowza.sourceUrl = "rtsp://media.service.example:1935/vms/A1B2/playlist.m3u8";
        assertEquals("http://media.service.example:8081/audio/A1B2", wowza.resolvePlayUrl());
        MediaSource hls = new MediaSource();
        hls.sourceUrl = "https://media.service.example/vms/A1B2/playlist.m3u8";
        assertEquals("https://media.service.example:8081/A1B2", hls.resolvePlayUrl());
        MediaSource given = new MediaSource();
        given.playUrl = "rtmp://camera.local/live";
        assertEquals("http://camera.local/live", given.resolvePlayUrl());
        assertNull(new MediaSource().resolvePlayUrl());
    }
}
