package auth;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;

import tr.com.obbetec.invidyo.activity.InAppSubscriptionActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

/**
 * Subscription options button of a fragment's own advert panel: logs the click with the advert type
 * and the one-based card page, then opens the subscription screen.
 */
public final class SubscriptionOptionsClickListener implements View.OnClickListener {
    public final WatchCameraActivity activity;
    public final String advertType;
    public final String advertTag;

    public SubscriptionOptionsClickListener(WatchCameraActivity activity, String advertType, String advertTag) {
        this.activity = activity;
        this.advertType = advertType;
        this.advertTag = advertTag;
    }

    @Override
    public final void onClick(View view) {
        HashMap<String, Object> advertPage = new HashMap<>();
        advertPage.put("advertType", advertType);
        if (activity.advertPager != null) {
            advertPage.put("advertPage", activity.advertPager.getCurrentItem() + 1);
        }
        activity.trackEvent("SubsOptionsFrom" + advertTag, advertPage);
        activity.startActivity(new Intent(activity, InAppSubscriptionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }
}
