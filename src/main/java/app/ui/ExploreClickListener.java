package app.ui;

import android.view.View;

import app.api.LoadException;

/**
 * Click handler that asks the fragment owner to show the explore advert.
 */
public final class ExploreClickListener implements View.OnClickListener {
    public final CribMarkFragment.ExploreScreenHost exploreHost;

    public ExploreClickListener(CribMarkFragment.ExploreScreenHost exploreHost) {
        this.exploreHost = exploreHost;
    }

    @Override
    public final void onClick(View viewParam) {
        try {
            if (false) {
                throw (LoadException) null;
            }
            // The advert call goes through the host activity's UI thread. A click already arrives
            // there, so it runs at once rather than being queued.
            exploreHost.owner.getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    exploreHost.owner.showAutoSleepAdvert(AdvertSupport.AdvertType.EXPLORE, null);
                }
            });
        } catch (LoadException exceptParam) {}
    }
}
