/*
 * Hides sensor limit events after confirmation. Both the temperature and humidity out-of-limit
 * types are appended to the stored hidden types, the list is saved, the fragment reloads its day
 * and the choice is logged.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

import app.model.CryInsightCard;
import tr.com.obbetec.invidyo.InvidyoApplication;

public final class HideSensorConfirmListener implements DialogInterface.OnClickListener {
    public final HideSensorLongClickListener longClickListener;

    public HideSensorConfirmListener(HideSensorLongClickListener hideSensorLongClickListener) {
        this.longClickListener = hideSensorLongClickListener;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        ArrayList<CryInsightCard.EventType> hiddenEventTypes = InvidyoApplication.getHiddenEventTypes();
        
        // Both types are added whichever card opened the dialog, even though its title names only
        // one; ArrayList keeps any duplicates.
        hiddenEventTypes.add(CryInsightCard.EventType.TEMPERATURE_OUTSIDE_LIMITS);
        hiddenEventTypes.add(CryInsightCard.EventType.HUMIDITY_OUTSIDE_LIMITS);
        InvidyoApplication.setHiddenEventTypes(hiddenEventTypes);

        LiveViewFragment fragment = this.longClickListener.handler.fragment;
        fragment.startDayLoad(true, false);
        
        InvidyoApplication.logEvent("GlanceHideSensorClick", fragment.getAnalyticsParams());
    }
}
