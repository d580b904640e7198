/*
 * Adds a batch of face events to the top of the face fragment's event list and tells the face
 * adapter about them, while holding the list's lock.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

public final class InsertFaceEventsRunnable implements Runnable {
    public final FaceFragment.FetchEventsTask fragmentRef;
    public final List items;

    public InsertFaceEventsRunnable(FaceFragment.FetchEventsTask task, ArrayList items) {
        this.fragmentRef = task;
        this.items = items;
    }

    @Override
    public final void run() {
        synchronized(this.fragmentRef.fragment.events) {
            // Taken before addAll so the reported range matches this batch; an empty batch reports
            // zero items.
            int itemCount = this.items.size();
            this.fragmentRef.fragment.events.addAll(0, this.items);
            this.fragmentRef.fragment.faceAdapter.notifyItemRangeInserted(0, itemCount);
        }
    }
}
