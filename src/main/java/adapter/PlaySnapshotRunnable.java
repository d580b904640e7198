/*
 * Runs the delayed second step of a snapshot tap, posted by ItemClickListener. It seeks the
 * fragment to the tapped row, starts playback of that item from offset 0 on the fragment's primary
 * and secondary players, and logs an analytics event for the click. The adapter, position and item
 * all come from the listener.
 */
package adapter;

import java.util.HashMap;

import tr.com.obbetec.invidyo.InvidyoApplication;

import app.api.ApiConstants;
import app.api.LoadException;
import app.ui.LiveViewFragment;

public final class PlaySnapshotRunnable implements Runnable {

    public final ItemClickListener listener;

    public PlaySnapshotRunnable(ItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }

    @Override
    public final void run() {
        ItemClickListener itemClickListener = this.listener;
        EventAdapter liveViewAdapter = itemClickListener.adapter;
        EventAdapter liveViewAdapter2 = itemClickListener.adapter;
        // The seek runs outside the try, so a LoadException skips only playback and logging.
        liveViewAdapter.fragment.seekToEvent(itemClickListener.position, false);
        try {
            LiveViewFragment liveViewFragment = liveViewAdapter2.fragment;
            liveViewFragment.startPlayback(itemClickListener.item, liveViewFragment.primaryPlayer, liveViewFragment.secondaryPlayer, 0L, true, true, false);
            HashMap map = new HashMap();
            // Analytics are sent only when playback started without a LoadException. The age comes
            // from ApiConstants.hoursSince applied to item.duration.
            map.put("ageInHours", ApiConstants.hoursSince(itemClickListener.item.duration));
            map.put("eventPlayType", "SNAPSHOT_CLICK");
            InvidyoApplication.logEvent("LiveViewPlayEventVideoClick", liveViewAdapter2.fragment.getHostContext(), map);
        } catch (LoadException ignored) {
        }
    }

}
