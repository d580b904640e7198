/*
 * Logs an analytics event and opens the in-app subscription screen when an advert is tapped. The
 * event name is "goToSubsPageFrom" followed by the holder's label, and its parameters record the
 * advert type and, when a slider exists, which page was showing. If getting the activity throws
 * LoadException, the event and the navigation are both skipped.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.github.islamkhsh.CardSliderViewPager;

import app.api.LoadException;
import java.util.HashMap;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.activity.InAppSubscriptionActivity;

public final class AdvertSubscribeClickListener implements View.OnClickListener {
    public final BaseFragment.SubscriptionCheckTask advertHolder;

    public AdvertSubscribeClickListener(BaseFragment.SubscriptionCheckTask advertHolder) {
        this.advertHolder = advertHolder;
    }

    @Override
    public final void onClick(View view) {
        try {
            HashMap params = new HashMap<>();
            params.put("advertType", advertHolder.subtitle);
            CardSliderViewPager slider = this.advertHolder.slider;
            if (slider != null) {
                // Slider positions start at zero, so the page is logged from one: current item 0
                // is logged as advertPage 1.
                params.put("advertPage", slider.getCurrentItem() + 1);
            }

            BaseFragment fragment = this.advertHolder.fragment;
            InvidyoApplication.logEvent("goToSubsPageFrom" + this.advertHolder.label, fragment.getInvidyoActivity(), params);
            // CLEAR_TOP closes any activities above an existing subscription screen instead of
            // stacking a second one, and NO_ANIMATION suppresses the transition.
            fragment.startActivity((new Intent(fragment.getInvidyoActivity(), InAppSubscriptionActivity.class)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
        } catch (LoadException e) {
        }
    }
}
