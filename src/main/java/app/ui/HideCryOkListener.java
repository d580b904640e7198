/*
 * Runs when Hide is pressed in the dialog from CryEventLongClickListener. It adds both CRY and
 * CRY_INSIGHT to the stored hidden event types, then calls startDayLoad on the listener's
 * LiveViewFragment and logs an analytics event.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

import app.model.CryInsightCard;
import app.ui.LiveViewFragment.ClipGestureHandler;
import tr.com.obbetec.invidyo.InvidyoApplication;

public final class HideCryOkListener
implements DialogInterface.OnClickListener {
    public final CryEventLongClickListener listener;

    public HideCryOkListener(CryEventLongClickListener cryEventLongClickListener) {
        this.listener = cryEventLongClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        // The whole list is read, appended to and written back; add appends each type even if it
        // is already there, as no check is made here.
        ArrayList arrayList = InvidyoApplication.getHiddenEventTypes();
        arrayList.add(CryInsightCard.EventType.CRY);
        arrayList.add(CryInsightCard.EventType.CRY_INSIGHT);
        InvidyoApplication.setHiddenEventTypes(arrayList);
        CryEventLongClickListener cryEventLongClickListener = this.listener;
        ClipGestureHandler clipGestureHandler = cryEventLongClickListener.handler;
        LiveViewFragment liveViewFragment = clipGestureHandler.liveViewFragment;
        liveViewFragment.startDayLoad(true, false);
        InvidyoApplication.logEvent("GlanceHideCryClick", cryEventLongClickListener.handler.liveViewFragment.getAnalyticsParams());
    }
}
