/*
 * Click handler for a cry analysis entry: it logs the click, then opens the watch view of the
 * owner's activity for its current resource, filtered to the entry's key and to cry events only.
 */
package app.ui;

import android.view.View;

import java.util.Arrays;

import app.api.InvidyoApi;
import app.api.LoadException;
import app.model.SortedItems;
import tr.com.obbetec.invidyo.InvidyoApplication;

public final class AnalysisEventClickListener implements View.OnClickListener {
    public final CryAnalysisFragment owner;
    public final SortedItems.Bucket item;

    public AnalysisEventClickListener(CryAnalysisFragment owner, SortedItems.Bucket item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        // A LoadException from these calls is swallowed, so the click then ends after the log
        // event without opening anything.
        try {
            InvidyoApplication.logEvent("AnalysisViewGoToEventClick", null);
            owner.getWatchCameraActivity().showWatchWithFilters(owner.getWatchCameraActivity().currentResource,
                    this.item.key,
                    Arrays.asList(new InvidyoApi.EventType[]{InvidyoApi.EventType.CRY}));
        } catch (LoadException ignored) {
        }
    }
}
