/*
 * Turns a SLEEP or WAKE broadcast into a partial Session for the sleep log named in the extras,
 * stamped with the current time, and sends it on a new thread.
 */
package tr.com.obbetec.invidyo.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.model.Session;

/**
 * Sleep/Wake BroadcastReceiver
 */
public class SleepLogActionReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String stringLogID = intent.getExtras().getString("EXTRA_SLEEP_LOG_ID");
        // Long.valueOf throws NumberFormatException when the id extra is absent or not numeric.
        Long sleepLogID = Long.valueOf(stringLogID);

        Session sleepUpdate = new Session(true);
        // createdAt carries the log id, which picks out the record to update.
        sleepUpdate.createdAt = sleepLogID;
        // SLEEP fills endTime and WAKE fills finishTime. Any other action still sends the update
        // with neither time set.
        if (intent.getAction().equals("SLEEP")) {
            sleepUpdate.endTime = System.currentTimeMillis();
        } else if (intent.getAction().equals("WAKE")) {
            sleepUpdate.finishTime = System.currentTimeMillis();
        }
        // The update runs on its own thread rather than on the receiver's thread.
        new Thread(new SleepLogRunnable(sleepUpdate)).start();
    }
}
