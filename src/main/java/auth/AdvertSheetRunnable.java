/*
 * Carries every argument an AdvertBottomSheet needs and creates and shows the sheet only when run,
 * so the sheet is built whenever and on whatever thread the runnable is executed.
 */
package auth;

import java.util.ArrayList;

import app.ui.AdvertBottomSheet;
import app.ui.BaseFragment;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

/**
 * Opens the advert bottom sheet with its explanation text, for WatchCameraActivity.showDelayedSheet.
 * A null card list shows nothing.
 */
public final class AdvertSheetRunnable implements Runnable {
    /**
     * All eight fields are handed to the AdvertBottomSheet constructor unchanged and in
     * declaration order.
     */
    public final Boolean subsButtonShown;
    public final Boolean trial;
    public final CharSequence explanation;
    public final String advertTag;
    public final String advertType;
    public final ArrayList cards;
    public final WatchCameraActivity activity;
    public final BaseFragment subsHelper;

    public AdvertSheetRunnable(Boolean subsButtonShown, Boolean trial, CharSequence explanation, String advertTag, String advertType, ArrayList cards, WatchCameraActivity activity, BaseFragment subsHelper) {
        this.subsButtonShown = subsButtonShown;
        this.trial = trial;
        this.explanation = explanation;
        this.advertTag = advertTag;
        this.advertType = advertType;
        this.cards = cards;
        this.activity = activity;
        this.subsHelper = subsHelper;
    }

    @Override
    public final void run() {
        if (cards != null) {
            AdvertBottomSheet bottomSheet = new AdvertBottomSheet(subsButtonShown, trial, explanation, advertTag, advertType, cards, activity, subsHelper);
            // The fixed tag registers the sheet with the support fragment manager under that name,
            // so it can be looked up by it later.
            bottomSheet.show(activity.getSupportFragmentManager(), "FRAGMENT_ADVERT_BOTTOM_SHEET");
        }
    }
}
