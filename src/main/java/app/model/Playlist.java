/*
 * MediaSource subtype holding raw lists of entries and history, Results details, a playlist id and
 * a loaded flag that starts false.
 */
package app.model;

import java.util.ArrayList;

public final class Playlist extends MediaSource {

    public final ArrayList entries = new ArrayList();
    public final ArrayList history = new ArrayList();
    public Results details;
    public Long playlistId;
    public boolean loaded = false;

    public final ArrayList getHistory() {
        return history;
    }

}
