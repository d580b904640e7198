/*
 * Hides motion-and-audio events once confirmed: it appends MOTION_AUDIO to the stored hidden
 * types, saves them, reloads the day's data in the fragment and logs the choice.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

import app.model.CryInsightCard;
import tr.com.obbetec.invidyo.InvidyoApplication;

public final class HideLatestConfirmListener implements DialogInterface.OnClickListener {
    public final HideLatestLongClickListener longClickListener;

    public HideLatestConfirmListener(HideLatestLongClickListener hideLatestLongClickListener) {
        this.longClickListener = hideLatestLongClickListener;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // ArrayList.add keeps duplicates, so confirming twice stores the type twice.
        ArrayList<CryInsightCard.EventType> hiddenEventTypes = InvidyoApplication.getHiddenEventTypes();

        hiddenEventTypes.add(CryInsightCard.EventType.MOTION_AUDIO);
        InvidyoApplication.setHiddenEventTypes(hiddenEventTypes);

        // The fragment is reached through the long-click listener's handler.
        LiveViewFragment fragment = this.longClickListener.handler.fragment;
        fragment.startDayLoad(true, false);

        InvidyoApplication.logEvent("GlanceHideLatestClick", fragment.getAnalyticsParams());
    }
}
