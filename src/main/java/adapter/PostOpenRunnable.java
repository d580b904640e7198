/*
 * Back-button action installed by FaceClickListener when a face opens as an event, and it reverses
 * that step. It clears the selection, closes the video panel, clears selectedEvent, reloads
 * events, and restores the toolbar title and colours.
 */
package adapter;

import android.widget.TextView;

import app.api.LoadException;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class PostOpenRunnable implements Runnable {

    public final FaceClickListener clickListener;

    public PostOpenRunnable(FaceClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void run() {
        FaceListAdapter adapter = clickListener.adapter;

        // Cleared before the reload, so items bound by loadEvents show no selection markers.
        adapter.selectedFaces.clear();
        try {
            adapter.expandVideo();
        } catch (LoadException ignore) {
        }
        // The event is cleared before loadEvents, so the reload runs with no event selected.
        adapter.fragment.selectedEvent = null;
        adapter.fragment.loadEvents();
        ((TextView) ((BaseActivity) adapter.fragment.getActivity()).toolbar.findViewById(R.id.cam_title_text)).setText(((WatchCameraActivity) adapter.fragment.getActivity()).currentResource.title);
        adapter.fragment.applyThemeColors();
        adapter.fragment.resetToolbar();
    }
}
