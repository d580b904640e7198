/*
 * Handles a broadcast carrying a detail id and removes the timer entry whose stream id equals it
 * from the application-wide timerEntries list. Both the scan and the removal lock that list.
 */
package tr.com.obbetec.invidyo.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import timer.TimerEntry;

import java.util.ArrayList;

import tr.com.obbetec.invidyo.InvidyoApplication;

/**
 * Removes the timer entry whose detail id matches the dismissed notification
 */
public class DeleteReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // getLongExtra returns a primitive, so detailId is never null. A missing extra gives -1.
        Long detailId = intent.getLongExtra("detailId", -1);

        TimerEntry entryForDelete = null;
        synchronized (InvidyoApplication.timerEntries) {
            // The loop does not stop at a match, so if several entries share the id, the last one
            // found is removed and the others stay.
            for (TimerEntry entry : InvidyoApplication.timerEntries ) {
                if (entry != null && entry.getStreamId() != null && detailId != null && entry.getStreamId().equals(detailId)) {
                    entryForDelete = entry;
                }
            }
        }
        // Nothing is removed when no entry matched.
        if (entryForDelete != null) {
            synchronized (InvidyoApplication.timerEntries) {
                InvidyoApplication.timerEntries.remove(entryForDelete);
            }
        }
    }
}
