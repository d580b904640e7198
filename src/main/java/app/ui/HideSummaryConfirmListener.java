/*
 * Hides summary events after confirmation: SUMMARY is appended to the stored hidden types, the
 * list is saved, the fragment reloads its day and the choice is logged.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

import app.model.CryInsightCard;
import tr.com.obbetec.invidyo.InvidyoApplication;

public final class HideSummaryConfirmListener implements DialogInterface.OnClickListener {
    public final HideSummaryLongClickListener longClickListener;

    public HideSummaryConfirmListener(HideSummaryLongClickListener hideSummaryLongClickListener) {
        this.longClickListener = hideSummaryLongClickListener;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The list is written back whole after the add; since ArrayList keeps duplicates,
        // confirming twice stores SUMMARY twice.
        ArrayList<CryInsightCard.EventType> hiddenEventTypes = InvidyoApplication.getHiddenEventTypes();
        
        hiddenEventTypes.add(CryInsightCard.EventType.SUMMARY);
        InvidyoApplication.setHiddenEventTypes(hiddenEventTypes);
        
        // The fragment comes from the long-click listener's handler.
        LiveViewFragment fragment = this.longClickListener.handler.fragment;
        fragment.startDayLoad(true, false);
        
        InvidyoApplication.logEvent("GlanceHideSummaryClick", fragment.getAnalyticsParams());
    }
}
