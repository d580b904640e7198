/*
 * Runs when Hide is pressed in the dialog from SleepEventLongClickListener. It adds both SLEEP and
 * AUTO_SLEEP to the stored hidden event types, then calls startDayLoad on the listener's
 * LiveViewFragment and logs an analytics event.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

import app.model.CryInsightCard;
import app.ui.LiveViewFragment.ClipGestureHandler;
import tr.com.obbetec.invidyo.InvidyoApplication;

public final class HideSleepOkListener
implements DialogInterface.OnClickListener {
    public final SleepEventLongClickListener listener;

    public HideSleepOkListener(SleepEventLongClickListener sleepEventLongClickListener) {
        this.listener = sleepEventLongClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        // The whole list is read, appended to and written back; add appends each type even if it
        // is already there, as no check is made here.
        ArrayList arrayList = InvidyoApplication.getHiddenEventTypes();
        arrayList.add(CryInsightCard.EventType.SLEEP);
        arrayList.add(CryInsightCard.EventType.AUTO_SLEEP);
        InvidyoApplication.setHiddenEventTypes(arrayList);
        SleepEventLongClickListener sleepEventLongClickListener = this.listener;
        ClipGestureHandler clipGestureHandler = sleepEventLongClickListener.handler;
        LiveViewFragment liveViewFragment = clipGestureHandler.liveViewFragment;
        liveViewFragment.startDayLoad(true, false);
        InvidyoApplication.logEvent("GlanceHideSleepClick", sleepEventLongClickListener.handler.liveViewFragment.getAnalyticsParams());
    }
}
