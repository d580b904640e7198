/*
 * Runs when Hide is pressed in the dialog from SmileEventLongClickListener. It adds SMILE to the
 * stored hidden event types, then calls startDayLoad on the listener's LiveViewFragment and logs
 * an analytics event.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

import app.model.CryInsightCard;
import app.ui.LiveViewFragment.ClipGestureHandler;
import tr.com.obbetec.invidyo.InvidyoApplication;

public final class HideSmileOkListener
implements DialogInterface.OnClickListener {
    public final SmileEventLongClickListener listener;

    public HideSmileOkListener(SmileEventLongClickListener smileEventLongClickListener) {
        this.listener = smileEventLongClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        // The whole list is read, appended to and written back; add appends SMILE even if it is
        // already there, as no check is made here.
        ArrayList arrayList = InvidyoApplication.getHiddenEventTypes();
        arrayList.add(CryInsightCard.EventType.SMILE);
        InvidyoApplication.setHiddenEventTypes(arrayList);
        SmileEventLongClickListener smileEventLongClickListener = this.listener;
        ClipGestureHandler clipGestureHandler = smileEventLongClickListener.handler;
        LiveViewFragment liveViewFragment = clipGestureHandler.liveViewFragment;
        liveViewFragment.startDayLoad(true, false);
        InvidyoApplication.logEvent("GlanceHideSmileClick", smileEventLongClickListener.handler.liveViewFragment.getAnalyticsParams());
    }
}
