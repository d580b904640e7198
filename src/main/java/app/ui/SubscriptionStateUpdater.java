/*
 * Sets the advert panel from the smile list and the host activity's current resource, with stalled
 * read as the subscription flag. An empty list picks one of two no-data states. A null or
 * non-empty list picks the trial state, a hidden panel or the no-subscription state, then hides
 * the no-smile text. The trial state shows cacheLimit minus the current time in milliseconds,
 * formatted as a duration. The host activity is cast to WatchCameraActivity on every read.
 */
package app.ui;

import java.util.ArrayList;

import android.view.View;

import app.api.LoadException;
import app.api.InvidyoApi;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

/**
    * Liste ve abonelik durumuna göre reklam panelini güncelleyen
    * {@link Runnable} nesnesi.
    */
public final class SubscriptionStateUpdater implements Runnable {

    public final SmileFragment.LoadEventsTask fragmentRef;
    public SubscriptionStateUpdater(SmileFragment.LoadEventsTask fragmentRef) {
        this.fragmentRef = fragmentRef;
    }

    @Override
    public final void run() {
        // A LoadException ends the update early, and any step not yet run is skipped.
        try {
            // Listede sıfır nesne var mı denetle.
            final ArrayList smiles = fragmentRef.fragment.smiles;
            final SmileFragment outerClass = fragmentRef.fragment;
            // A null list fails this test and takes the branch with data.
            if (smiles != null && smiles.size() == 0) {
                // Abonelik durumuna göre reklam göster
                final boolean hasSubscription = ((WatchCameraActivity) outerClass.getHostActivity()).currentResource.stalled;
                if(hasSubscription)
                    outerClass.showAdvert(BaseFragment.SubscriptionState.NO_DATA_SUBS, null);
                else
                    outerClass.showAdvert(BaseFragment.SubscriptionState.NO_DATA_NO_SUBS, null);
            } else {
                // Abonelik durumuna göre reklam göster
                if (((WatchCameraActivity) outerClass.getHostActivity()).currentResource.stalled) {
                    // Abonelik var. Deneme süresi mi?
                    if (((WatchCameraActivity) outerClass.getHostActivity()).currentResource.isTrial())
                        outerClass.showAdvert(BaseFragment.SubscriptionState.TRIAL,
                                InvidyoApi.formatDurationSecondary(((WatchCameraActivity) outerClass.getHostActivity()).currentResource.cacheLimit - System.currentTimeMillis()));
                    else
                        outerClass.rootView.findViewById(R.id.advert_panel).setVisibility(View.GONE);
                } else
                    outerClass.showAdvert(BaseFragment.SubscriptionState.DATA_NO_SUBS, null);

                // Only the branch with data hides the no-smile text.
                outerClass.noSmileText.setVisibility(View.GONE);
            }
        } catch (LoadException e) {
            // Hata durumunda arayüz güncellenmez.
        }
    }
}
