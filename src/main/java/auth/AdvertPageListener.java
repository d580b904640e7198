package auth;

import java.util.HashMap;

import tr.com.obbetec.invidyo.activity.WatchCameraActivity;
import viewpager.CardSliderPager;

/**
 * Logs each page change of the advert cards shown in a fragment's own advert panel, the same event
 * the advert bottom sheet logs. Pages are logged one-based.
 */
public final class AdvertPageListener implements CardSliderPager.OnPageChangeListener {
    public final WatchCameraActivity activity;
    public final String advertType;
    public final String advertTag;

    public AdvertPageListener(WatchCameraActivity activity, String advertType, String advertTag) {
        this.activity = activity;
        this.advertType = advertType;
        this.advertTag = advertTag;
    }

    @Override
    public final void onPageSelected(int position) {
        HashMap<String, Object> advertPage = new HashMap<>();
        advertPage.put("advertPage", position + 1);
        advertPage.put("advertType", advertType);
        activity.trackEvent("AdvertPageChange" + advertTag, advertPage);
    }
}
