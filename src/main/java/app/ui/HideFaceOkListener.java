/*
 * Runs when Hide is pressed in the dialog from FaceEventLongClickListener. It adds FACE to the
 * stored hidden event types, then calls startDayLoad on the listener's LiveViewFragment and logs
 * an analytics event.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

import app.model.CryInsightCard;
import app.ui.LiveViewFragment.ClipGestureHandler;
import tr.com.obbetec.invidyo.InvidyoApplication;

public final class HideFaceOkListener implements DialogInterface.OnClickListener {
    public final FaceEventLongClickListener listener;

    public HideFaceOkListener(FaceEventLongClickListener faceEventLongClickListener) {
        this.listener = faceEventLongClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        // The whole list is read, appended to and written back; add appends FACE even if it is
        // already there, as no check is made here.
        ArrayList arrayList = InvidyoApplication.getHiddenEventTypes();
        arrayList.add(CryInsightCard.EventType.FACE);
        InvidyoApplication.setHiddenEventTypes(arrayList);
        FaceEventLongClickListener faceEventLongClickListener = this.listener;
        ClipGestureHandler clipGestureHandler = faceEventLongClickListener.handler;
        LiveViewFragment liveViewFragment = clipGestureHandler.liveViewFragment;
        liveViewFragment.startDayLoad(true, false);
        InvidyoApplication.logEvent("GlanceHideFaceClick", faceEventLongClickListener.handler.liveViewFragment.getAnalyticsParams());
    }
}
