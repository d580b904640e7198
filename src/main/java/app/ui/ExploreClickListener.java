/*
 * Handles a click by posting to the host activity's UI thread a request to show the auto-sleep
 * advert in the explore state.
 */
package app.ui;

import android.view.View;

import app.api.LoadException;

public final class ExploreClickListener implements View.OnClickListener {
    public final SleepAnalysisFragment.LoadSleepDataTask exploreHost;

    public ExploreClickListener(SleepAnalysisFragment.LoadSleepDataTask exploreHost) {
        this.exploreHost = exploreHost;
    }

    @Override
    public final void onClick(View viewParam) {
        // If this throws LoadException, the click has no effect and nothing is shown.
        try {
            exploreHost.fragment.getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    exploreHost.fragment.showAutoSleepAdvert(BaseFragment.SubscriptionState.EXPLORE, null);
                }
            });
        } catch (LoadException exceptParam) {}
    }
}
