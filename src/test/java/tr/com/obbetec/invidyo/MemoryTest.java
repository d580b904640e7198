package tr.com.obbetec.invidyo;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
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
import app.reactions.ReactionHelper;
import app.ui.MemoryFragment;
import camera.CameraStandIn;
import server.MemoryArea;
import server.Store;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tr.com.obbetec.invidyo.StandIn.settle;
import static tr.com.obbetec.invidyo.StandIn.top;
import static tr.com.obbetec.invidyo.StandIn.waitFor;

/** Memories (saved clips) from the app's start, on clips the camera stand-in sent. */
@RunWith(RobolectricTestRunner.class)
public class MemoryTest {

    private static final String SERIAL = "A1B2C3D4E5F6";
    private static final long MINUTE = 60_000L;

    private Store store;
    private Store.Account account;
    private WatchCameraActivity main;

    @AfterClass
    public static void stopServer() {
        server.StandInServer.stop();
    }

    /** A fresh account whose camera sent count 12-second clips, one every 10 minutes, newest first; the main screen. */
    private void start(int count) throws Exception {
        store = StandIn.server();
        account = StandIn.account(store);
        StandIn.register(account, SERIAL, "INV400", "Nursery");
        long now = System.currentTimeMillis();
        for (int i = 1; i <= count; i++) {
            Map<String, String> fields = new LinkedHashMap<>();
            fields.put("serial", SERIAL);
            fields.put("kind", "event");
            fields.put("type", "cry");
            fields.put("time", String.valueOf(now - i * 10 * MINUTE));
            fields.put("duration", "12");
            fields.put("image", "snap.jpg");
            fields.put("image.data", Base64.getEncoder().encodeToString(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9}));
            fields.put("clip", "clip.mp4");
            fields.put("clip.data", Base64.getEncoder().encodeToString(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}));
            CameraStandIn.send(CameraStandIn.DEFAULT_SERVER, fields);
        }
        main = StandIn.main();
    }

    /** The clips (indexes among the camera's events, oldest first) saved as a memory, as the live view's save does; the memories screen it opens. */
    private MemoryFragment save(String name, String reactions, int... clips) throws Exception {
        List<Store.Record> events = store.records(SERIAL, "event");
        ArrayList<Long> ids = new ArrayList<>();
        for (int clip : clips) {
            ids.add(events.get(clip).id);
        }
        Episode memory = new Episode();
        memory.rating = main.currentResource.id;
        memory.title3 = name;
        memory.note = reactions;
        ReactionHelper.CreateMemoryTask task = new ReactionHelper.CreateMemoryTask(main, memory, ids, clips.length * 12_000L, System.currentTimeMillis());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        settle(10);
        assertEquals("memory", main.currentFragmentTag);
        MemoryFragment memories = (MemoryFragment) top(main);
        waitFor(() -> memories.loadTask != null && memories.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        settle(4);
        return memories;
    }

    private static View row(MemoryFragment memories, int position) throws InterruptedException {
        RecyclerView list = memories.rootView.findViewById(R.id.memory_recycler);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(MemoryFragment memories, int position) throws InterruptedException {
        return ((TextView) row(memories, position).findViewById(R.id.memory_title_text)).getText().toString();
    }

    /** Opens the edit panel of the first row, sets the caption and toggles the reaction buttons, and saves. */
    private void edit(MemoryFragment memories, String caption, int... reactions) throws Exception {
        row(memories, 0).findViewById(R.id.vid_edit_button).performClick();
        View panel = memories.rootView.findViewById(R.id.memory_item_edit_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((EditText) panel.findViewById(R.id.clip_edit_notes)).setText(caption);
        for (int reaction : reactions) {
            panel.findViewById(reaction).performClick();
        }
        panel.findViewById(R.id.clip_save_button).performClick();
        settle(10);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void savedClipsBecomeAMemoryToNameReactToRenameAndDelete() throws Exception {
        start(3);
        MemoryFragment memories = save(null, null, 0, 1);
        assertEquals(1, main.itemsCache.size());
        Store.Record saved = store.records(SERIAL, "memory").get(0);
        assertEquals("24000", saved.fields.get("duration"));

        edit(memories, "First bath", R.id.react_like_button, R.id.react_wow_button);
        assertEquals("First bath", saved.fields.get("name"));
        assertEquals("LIKE,WOW", saved.fields.get("tags"));
        assertEquals("First bath", title(memories, 0));
        View reactions = row(memories, 0).findViewById(R.id.reactions_layout);
        assertTrue(((ToggleImageButton) reactions.findViewById(R.id.react_wow_button)).isChecked());
        assertEquals(View.GONE, reactions.findViewById(R.id.react_sad_button).getVisibility());

        // Renamed, and the like taken back.
        edit(memories, "Bath time", R.id.react_like_button);
        assertEquals("Bath time", saved.fields.get("name"));
        assertEquals("WOW", saved.fields.get("tags"));

        row(memories, 0).findViewById(R.id.vid_delete_button).performClick();
        settle(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.itemsCache.isEmpty());
        assertTrue(store.records(SERIAL, "memory").isEmpty());
    }
}
