package tr.com.obbetec.invidyo;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import net.colindodd.toggleimagebutton.ToggleImageButton;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.model.Episode;
import app.player.VideoPlayer;
import app.render.TimeRangeDialog;
import app.ui.CameraSettingsFragment;
import app.ui.LiveViewFragment;
import app.ui.MemoryFragment;
import camera.CameraStandIn;
import server.MemoryArea;
import server.Store;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tr.com.obbetec.invidyo.StandIn.settle;
import static tr.com.obbetec.invidyo.StandIn.top;
import static tr.com.obbetec.invidyo.StandIn.waitFor;

/** Memories (saved clips) from the app's start, on clips the camera stand-in sent. */
@RunWith(RobolectricTestRunner.class)
public class MemoryTest {

    /**
     * The one camera's serial, used for every send and every lookup of records.
     */
    private static final String SERIAL = "A1B2C3D4E5F6";
    /**
     * One minute in milliseconds, used to space the events and the summary clip in time.
     */
    private static final long MINUTE = 60_000L;

    /**
     * Set by start() and read by the helpers; they are undefined until start() runs.
     */
    private Store store;
    private Store.Account account;
    private WatchCameraActivity main;

    @AfterClass
    public static void stopServer() {
        server.StandInServer.stop();
    }

    /** A fresh account whose camera (with a subscription, if asked) sent count 12-second clips, one every 10 minutes, newest first; the main screen. */
    private void start(int count, boolean subscribed) throws Exception {
        store = StandIn.server();
        account = StandIn.account(store);
        StandIn.register(account, SERIAL, "INV400", "Nursery");
        if (subscribed) {
            store.subscribe(account.email, "Monthly", SERIAL);
        }
        // i starts at 1, so the newest event is 10 minutes old; with count 3 the times are now
        // minus 600,000, 1,200,000 and 1,800,000 ms, so strip position 0 is the newest.
        long now = System.currentTimeMillis();
        for (int i = 1; i <= count; i++) {
            send("event", now - i * 10 * MINUTE);
        }
        // The settings the camera reports, which its settings screen reads.
        Map<String, String> settings = new LinkedHashMap<>();
        // Alternating keys and values, read two at a time below.
        String[] fields = {"serial", SERIAL, "kind", "settings", "buffering", "true", "scaled", "true", "cached", "true", "faceEnabled", "true",
                "verbose", "true", "motionEnabled", "true", "motionLevel", "1", "videoQuality", "1", "nightVisionLevel", "0"};
        for (int i = 0; i < fields.length; i += 2) {
            settings.put(fields[i], fields[i + 1]);
        }
        // The settings report is sent after the events, so the camera's settings screen has values
        // to read.
        CameraStandIn.send(CameraStandIn.DEFAULT_SERVER, settings);
        main = StandIn.main();
    }

    /** What the camera sends: a cry event (or a summary clip, kind video) with a snapshot and a clip it calls 12 seconds long. */
    private static void send(String kind, long time) throws Exception {
        // A LinkedHashMap keeps the fields in the order they are listed.
        Map<String, String> fields = new LinkedHashMap<>();
        // Each event carries a snapshot and a clip, both as base64 data; the clip is
        // StandIn.clip(), the same payload the share test measures.
        String[] values = {"serial", SERIAL, "kind", kind, "type", "cry", "time", String.valueOf(time), "duration", "12",
                "image", "snap.jpg", "image.data", Base64.getEncoder().encodeToString(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9}),
                "clip", "clip.ts", "clip.data", StandIn.clip()};
        for (int i = 0; i < values.length; i += 2) {
            fields.put(values[i], values[i + 1]);
        }
        // Only a video clip is marked as a summary; events stay plain cry events.
        if (kind.equals("video")) {
            fields.put("summary", "true");
        }
        CameraStandIn.send(CameraStandIn.DEFAULT_SERVER, fields);
    }

    /** The strip's event at position (newest first), scrolled into view. */
    private View event(LiveViewFragment watch, int position) throws InterruptedException {
        // The RecyclerView binds only the rows near what is shown, so the strip is scrolled first
        // and the bound holder is waited for before it is read.
        watch.eventList.scrollToPosition(position);
        waitFor(() -> watch.eventList.findViewHolderForAdapterPosition(position) != null);
        return watch.eventList.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.event_image);
    }

    /**
     * The events from first to last (positions in the live view's strip, newest first) saved as a memory, as the user does:
     * an event watched, a long press on the first, a tap on the last, save; the memories screen it opens.
     */
    private MemoryFragment save(int first, int last) throws Exception {
        // The events screen is opened from the bottom menu, and its top fragment is the live view.
        main.findViewById(R.id.menu_events_button).performClick();
        settle(4);
        LiveViewFragment watch = (LiveViewFragment) top(main);
        // The strip must hold more than last events and must have stopped loading, or the
        // positions below could be missing or could shift.
        waitFor(() -> watch.events.size() > last && !watch.loadingFlag.get());
        settle(4);
        // Watching the first event, long-pressing it and tapping the last one picks the range from
        // first to last; only then does the save button show.
        event(watch, first).performClick();
        settle(10);
        event(watch, first).performLongClick();
        settle(4);
        event(watch, last).performClick();
        settle(4);
        View save = watch.rootView.findViewById(R.id.clip_save_button);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        // Saving switches the screen to memories, and loaded() waits for its list.
        waitFor(() -> "memory".equals(main.currentFragmentTag));
        return loaded();
    }

    /** The memories screen once its list is loaded. */
    private MemoryFragment loaded() throws InterruptedException {
        settle(2);
        MemoryFragment memories = (MemoryFragment) top(main);
        // The memories screen's loadTask must have finished, so itemsCache and the rows reflect
        // the latest query.
        waitFor(() -> memories.loadTask != null && memories.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        settle(4);
        return memories;
    }

    /**
     * The shown memories' titles, in the order main.itemsCache holds them.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Episode memory : main.itemsCache) {
            titles.add(memory.title3);
        }
        return titles;
    }

    private static View row(MemoryFragment memories, int position) throws InterruptedException {
        RecyclerView list = memories.rootView.findViewById(R.id.memory_recycler);
        // Waits until the row at the position is bound before reading its view.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(MemoryFragment memories, int position) throws InterruptedException {
        return ((TextView) row(memories, position).findViewById(R.id.memory_title_text)).getText().toString();
    }

    /** Opens the edit panel of the first row, sets the caption and toggles the reaction buttons, and saves. */
    private void edit(MemoryFragment memories, String caption, int... reactions) throws Exception {
        // Always edits row 0, the newest memory.
        row(memories, 0).findViewById(R.id.vid_edit_button).performClick();
        View panel = memories.rootView.findViewById(R.id.memory_item_edit_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((EditText) panel.findViewById(R.id.clip_edit_notes)).setText(caption);
        // Each reaction listed is tapped once, so tapping one that is already on turns it off.
        for (int reaction : reactions) {
            panel.findViewById(reaction).performClick();
        }
        panel.findViewById(R.id.clip_save_button).performClick();
        settle(10);
        // The panel closes once the save is done.
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void savedClipsBecomeAMemoryToNameReactToRenameAndDelete() throws Exception {
        start(3, false);
        // Positions 0 and 1 are the two newest clips.
        MemoryFragment memories = save(0, 1);
        assertEquals(1, main.itemsCache.size());
        Store.Record saved = store.records(SERIAL, "memory").get(0);
        // Two 12-second clips give 24 s, which is stored as 24000 ms.
        assertEquals("24000", saved.fields.get("duration"));
        // Played from its row: the HLS playlist of the two clips.
        row(memories, 0).findViewById(R.id.memory_image).performClick();
        // Playing must start on the shared ExoPlayer instance.
        StandIn.plays(() -> VideoPlayer.exoPlayer);
        // Shared from its row: the file handed on to the chooser holds both clips.
        row(memories, 0).findViewById(R.id.vid_share_button_wrapper).performClick();
        waitFor(() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
        // The shared file is the two clips joined together, so its length is twice the decoded
        // clip's byte count.
        assertEquals(2 * Base64.getDecoder().decode(StandIn.clip()).length, new java.io.File(main.getCacheDir(), "video.mp4").length());

        // The reactions are kept comma-joined in their own order, whatever the order of the taps.
        edit(memories, "First bath", R.id.react_wow_button, R.id.react_like_button);
        assertEquals("First bath", saved.fields.get("name"));
        // Wow was tapped before like, yet the tags are stored as LIKE,WOW.
        assertEquals("LIKE,WOW", saved.fields.get("tags"));
        assertEquals("First bath", title(memories, 0));
        View reactions = row(memories, 0).findViewById(R.id.reactions_layout);
        assertTrue(((ToggleImageButton) reactions.findViewById(R.id.react_wow_button)).isChecked());
        // Reactions that were not chosen are hidden on the row.
        assertEquals(View.GONE, reactions.findViewById(R.id.react_sad_button).getVisibility());

        // Renamed, and the like taken back.
        edit(memories, "Bath time", R.id.react_like_button);
        assertEquals("Bath time", saved.fields.get("name"));
        // Tapping like a second time removed it, leaving only WOW.
        assertEquals("WOW", saved.fields.get("tags"));

        // Deleting asks first, and the positive button confirms the delete.
        row(memories, 0).findViewById(R.id.vid_delete_button).performClick();
        settle(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.itemsCache.isEmpty());
        // The delete also removes the server's record.
        assertTrue(store.records(SERIAL, "memory").isEmpty());
    }

    @Test
    public void aMemoryGoneFromTheServerIsNotShared() throws Exception {
        start(2, false);
        MemoryFragment memories = save(0, 1);
        // Deleted from another phone of the account: the server has no file to download.
        store.removeRecord(store.records(SERIAL, "memory").get(0));
        row(memories, 0).findViewById(R.id.vid_share_button_wrapper).performClick();
        // Waits until every task the screen started has finished, so the absence of a started
        // activity is final.
        waitFor(() -> main.runningTasks.stream().allMatch(task -> task.getStatus() == AsyncTask.Status.FINISHED));
        assertNull(org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void memoriesAreSearchedByAPartOfTheNameAndFilteredByAnyOfTheReactions() throws Exception {
        // Six events are saved as three memories of two clips each: positions 4 and 5, then 2 and
        // 3, then 0 and 1. That makes "Bath time" the oldest and "Bath splash" the newest.
        start(6, false);
        edit(save(4, 5), "Bath time", R.id.react_like_button);
        edit(save(2, 3), "Park walk", R.id.react_wow_button, R.id.react_sad_button);
        MemoryFragment memories = save(0, 1);
        edit(memories, "Bath splash", R.id.react_angry_button);
        main.toolbar.findViewById(R.id.memory_search_button).performClick();
        View panel = memories.rootView.findViewById(R.id.memory_search_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());

        ((EditText) panel.findViewById(R.id.memory_search_text)).setText("bath");
        panel.findViewById(R.id.memory_search_text_button).performClick();
        loaded();
        // "bath" finds both names regardless of case, newest first, and leaves "Park walk" out.
        assertEquals(List.of("Bath splash", "Bath time"), titles());

        // A reaction tapped searches a second later, with the text.
        panel.findViewById(R.id.react_like_button).performClick();
        settle(30);
        loaded();
        // The text "bath" and the like reaction together leave only "Bath time".
        assertEquals(List.of("Bath time"), titles());
        ((EditText) panel.findViewById(R.id.memory_search_text)).setText("");
        // With the text emptied, like still on and sad added, any memory with either reaction
        // matches: "Park walk" and "Bath time", newest first.
        panel.findViewById(R.id.react_sad_button).performClick();
        settle(30);
        loaded();
        assertEquals(List.of("Park walk", "Bath time"), titles());

        // Nothing found: the no-result panel, whose button clears the search.
        ((EditText) panel.findViewById(R.id.memory_search_text)).setText("zoo");
        panel.findViewById(R.id.memory_search_text_button).performClick();
        loaded();
        // No name contains "zoo", so the cache is empty and the no-result panel shows.
        assertTrue(main.itemsCache.isEmpty());
        assertEquals(View.VISIBLE, memories.rootView.findViewById(R.id.memory_search_no_result_panel).getVisibility());
        memories.rootView.findViewById(R.id.memory_clear_search_button).performClick();
        loaded();
        // The clear button closes the search panel and lists all three memories again.
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(List.of("Bath splash", "Park walk", "Bath time"), titles());
    }

    @Test
    public void captionsShowTheirEscapesTranslated() throws Exception {
        start(2, false);
        MemoryFragment memories = save(0, 1);
        // The Java literal makes the caption hold a backslash-t, a backslash-u00e7 and a
        // backslash-quote; the title shows them as a tab, a ç and a quote.
        edit(memories, "Bath\\ttime \\u00e7\\\"");
        assertEquals("Bath\ttime \u00e7\"", title(memories, 0));
    }

    @Test
    public void theQuotaWarningShowsOncePastEightyPercentOfTheQuota() throws Exception {
        start(2, true);
        // Two 12-second clips: exactly 80% of 30 seconds.
        MemoryArea.quota(account, 30_000L);
        MemoryFragment memories = save(0, 1);
        // 24 s of a 30 s quota is exactly 80%, which is not past the threshold, so the panel stays
        // hidden.
        assertEquals(View.GONE, memories.rootView.findViewById(R.id.memory_quota_panel).getVisibility());

        // 24 s of 28 s is 85.7%, which the text below shows as 85%.
        MemoryArea.quota(account, 28_000L);
        // Going to events and back reloads the memories screen, so the new quota is read.
        main.findViewById(R.id.menu_events_button).performClick();
        settle(10);
        main.findViewById(R.id.menu_memories_button).performClick();
        memories = loaded();
        // A final copy of memories, which is reassigned above, for use in the lambda.
        MemoryFragment shown = memories;
        waitFor(() -> shown.rootView.findViewById(R.id.memory_quota_panel).getVisibility() == View.VISIBLE);
        assertEquals("85% of your memory space is used", ((TextView) memories.rootView.findViewById(R.id.quota_panel_text_1)).getText().toString());
    }

    @Test
    public void aSummaryClipPlaysFromTheSummary() throws Exception {
        // No events are sent; the one summary clip below, an hour old, is the only recording.
        start(0, false);
        send("video", System.currentTimeMillis() - 60 * MINUTE);
        main.findViewById(R.id.menu_summary_button).performClick();
        settle(10);
        RecyclerView list = top(main).getView().findViewById(R.id.summary_recycler);
        // Two media items, the clip and the page after it, and a bound first row are needed before
        // the tap.
        waitFor(() -> main.mediaItems.size() == 2 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.summary_image).performClick();
        // The clip's address as the server stored it, which the player's current item must match.
        String clip = store.records(SERIAL, "video").get(0).fields.get("clip");
        // The player is shared: an earlier test may have left it ready with its own clip.
        waitFor(() -> VideoPlayer.exoPlayer != null && VideoPlayer.exoPlayer.getCurrentMediaItem() != null
                && clip.equals(VideoPlayer.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString()));
        StandIn.plays(() -> VideoPlayer.exoPlayer);
        assertEquals(clip, VideoPlayer.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString());
    }

    /** The summary clip rows of the camera's settings screen, once read from the server. */
    private LinearLayout summaryRanges() throws Exception {
        // Opens the camera's settings screen and waits until its time range container holds
        // exactly one row.
        main.findViewById(R.id.cam_settings_button).performClick();
        settle(4);
        LinearLayout ranges = ((CameraSettingsFragment) top(main)).rootView.findViewById(R.id.time_range_container);
        waitFor(() -> ranges.getChildCount() == 1);
        return ranges;
    }

    @Test
    public void theSummaryClipsTimeRangeIsSetFromTheCamerasSettings() throws Exception {
        start(0, false);
        LinearLayout ranges = summaryRanges();
        TextView time = ranges.getChildAt(0).findViewById(R.id.summary_time);
        // The range shown before any change is made.
        assertEquals("08:00-20:00", time.getText().toString());
        ranges.getChildAt(0).performClick();
        settle(4);
        // The dialog is found by tag on the framework fragment manager, not the support one.
        TimeRangeDialog dialog = (TimeRangeDialog) main.getFragmentManager().findFragmentByTag("time_fragment");
        // Only the hours are changed, so both times keep 00 minutes, and the dialog's title
        // follows at once.
        dialog.tp_start.setCurrentHour(7);
        dialog.tp_end.setCurrentHour(19);
        assertEquals("07:00-19:00", dialog.tv_picker_title.getText().toString());
        dialog.b_setRange.performClick();
        settle(10);
        // Setting the range updates the row on the settings screen.
        assertEquals("07:00-19:00", time.getText().toString());

        // As the server keeps it.
        main.findViewById(R.id.menu_events_button).performClick();
        settle(10);
        assertEquals("07:00-19:00", ((TextView) summaryRanges().getChildAt(0).findViewById(R.id.summary_time)).getText().toString());
    }
}
