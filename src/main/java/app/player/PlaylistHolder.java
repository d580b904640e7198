package app.player;

import java.util.ArrayList;

import app.model.MediaSource;
import app.ui.LiveViewFragment;

/**
 * Holds the events the live view plays one after another, and plays the next one when a clip
 * has ended.
 */
public class PlaylistHolder {

    public final LiveViewFragment fragment;
    public final ArrayList<? extends MediaSource> items;

    public PlaylistHolder(LiveViewFragment fragment, ArrayList<? extends MediaSource> items) {
        this.fragment = fragment;
        this.items = items;
    }

    /** Posts the event after the given one, if there is one. */
    public final void playNext(MediaSource finished) {
        int index = items.indexOf(finished);
        if (index >= 0 && index + 1 < items.size()) {
            fragment.handler.post(new AutoPlayNextTask(this, fragment, items.get(index + 1)));
        }
    }
}
