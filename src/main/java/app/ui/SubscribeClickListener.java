/*
 * Opens the in-app subscription screen from an advert. It first logs a goToSubsPageFrom event
 * named after the advert label, carrying the advert type and the 1-based slider page, then starts
 * InAppSubscriptionActivity.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;

import app.api.LoadException;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.activity.InAppSubscriptionActivity;

public final class SubscribeClickListener implements View.OnClickListener {

    public final SubscriptionProductsListener owner;

    public SubscribeClickListener(SubscriptionProductsListener parent) {
        owner = parent;
    }

    public void onClick(View v) {
        try {
            HashMap properties = new HashMap();
            properties.put("advertType", owner.parent.subtitle);
            if (owner.parent.slider != null)
                properties.put("advertPage", owner.parent.slider.getCurrentItem() + 1);
            InvidyoApplication.logEvent("goToSubsPageFrom" + owner.parent.label, owner.parent.fragment.getInvidyoActivity(), properties);

            // CLEAR_TOP reuses an existing instance in the task by finishing the activities above
            // it, and NO_ANIMATION skips the transition. SubscriptionStateRunnable's fallback
            // buttons use the same flags.
            owner.parent.fragment.startActivity(new Intent(owner.parent.fragment.getInvidyoActivity(), InAppSubscriptionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
        } catch (final LoadException exj) {

        }
    }
}
