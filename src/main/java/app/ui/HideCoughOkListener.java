/*
 * Runs when Hide is pressed in the dialog from CoughEventLongClickListener. It adds COUGHING to
 * the stored hidden event types, then calls startDayLoad on the listener's LiveViewFragment and
 * logs an analytics event.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

import app.model.CryInsightCard;
import app.ui.LiveViewFragment.ClipGestureHandler;
import tr.com.obbetec.invidyo.InvidyoApplication;

public final class HideCoughOkListener
implements DialogInterface.OnClickListener {
    public final CoughEventLongClickListener listener;

    public HideCoughOkListener(CoughEventLongClickListener coughEventLongClickListener) {
        this.listener = coughEventLongClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        // The whole list is read, appended to and written back; add appends COUGHING even if it is
        // already there, as no check is made here.
        ArrayList arrayList = InvidyoApplication.getHiddenEventTypes();
        arrayList.add(CryInsightCard.EventType.COUGHING);
        InvidyoApplication.setHiddenEventTypes(arrayList);
        CoughEventLongClickListener coughEventLongClickListener = this.listener;
        ClipGestureHandler clipGestureHandler = coughEventLongClickListener.handler;
        LiveViewFragment liveViewFragment = clipGestureHandler.liveViewFragment;
        liveViewFragment.startDayLoad(true, false);
        InvidyoApplication.logEvent("GlanceHideCoughClick", coughEventLongClickListener.handler.liveViewFragment.getAnalyticsParams());
    }
}
