package auth;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;

import tr.com.obbetec.invidyo.activity.InAppSubscriptionActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

/**
 * Subscribe button of a fragment's own advert panel: logs the navigation with the advert type and
 * the one-based card page, then opens the subscription screen.
 */
public final class SubscribeClickListener implements View.OnClickListener {
    public final WatchCameraActivity activity;
    public final String advertType;
    public final String advertTag;

    public SubscribeClickListener(WatchCameraActivity activity, String advertType, String advertTag) {
        this.activity = activity;
        this.advertType = advertType;
        this.advertTag = advertTag;
    }

    @Override
    public final void onClick(View view) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("advertType", advertType);
        if (activity.advertPager != null) {
            properties.put("advertPage", activity.advertPager.getCurrentItem() + 1);
        }
        activity.trackEvent("goToSubsPageFrom" + advertTag, properties);
        // CLEAR_TOP brings an existing subscription screen forward; NO_ANIMATION skips the transition.
        activity.startActivity(new Intent(activity, InAppSubscriptionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }
}
