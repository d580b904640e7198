package app.ui;

import android.os.AsyncTask;
import android.view.View;

import com.github.islamkhsh.CardSliderViewPager;

import app.api.LoadException;
import tr.com.obbetec.invidyo.R;

/**
 * Runs on the UI thread when auto sleep is on but no crib cell is marked. It starts the
 * subscription check bound to the advert panel's card slider, as the other analysis screens do.
 */
public final class SubscriptionCheckRunnable implements Runnable {
    public final SleepAnalysisFragment.LoadSleepDataTask holder;

    public SubscriptionCheckRunnable(SleepAnalysisFragment.LoadSleepDataTask holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        SleepAnalysisFragment fragment = this.holder.fragment;
        // The check needs the panel's views, so nothing runs once the fragment is detached.
        if (!fragment.isAdded()) return;
        try {
            View advertPanel = fragment.rootView.findViewById(R.id.advert_panel);
            BaseFragment.SubscriptionCheckTask task = fragment.new SubscriptionCheckTask(advertPanel, null, "AutoSleep", null, (CardSliderViewPager) advertPanel.findViewById(R.id.advert_cards));
            fragment.getWatchCameraActivity().addTask(task);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (LoadException e) {
        }
    }
}
