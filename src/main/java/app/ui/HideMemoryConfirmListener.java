/*
 * Hides memory events after confirmation: MEMORY is appended to the stored hidden types, the list
 * is saved, the fragment reloads its day and the choice is logged.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

import app.model.CryInsightCard;
import tr.com.obbetec.invidyo.InvidyoApplication;

public final class HideMemoryConfirmListener implements DialogInterface.OnClickListener {
    public final HideMemoryLongClickListener longClickListener;

    public HideMemoryConfirmListener(HideMemoryLongClickListener hideMemoryLongClickListener) {
        this.longClickListener = hideMemoryLongClickListener;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The list is read, changed and written back whole; a type already present is added again,
        // because ArrayList keeps duplicates.
        ArrayList<CryInsightCard.EventType> hiddenEventTypes = InvidyoApplication.getHiddenEventTypes();
        
        hiddenEventTypes.add(CryInsightCard.EventType.MEMORY);
        InvidyoApplication.setHiddenEventTypes(hiddenEventTypes);
        
        LiveViewFragment fragment = this.longClickListener.handler.fragment;
        fragment.startDayLoad(true, false);
        
        InvidyoApplication.logEvent("GlanceHideMemoryClick", fragment.getAnalyticsParams());
    }
}
