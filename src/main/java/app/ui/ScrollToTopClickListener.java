/*
 * Starts a scroll back to the chart section when tapped by running ScrollToTopRunnable through
 * runOnUiThread, which runs it at once when already on the UI thread.
 */
package app.ui;

import android.view.View;

import app.api.LoadException;

public final class ScrollToTopClickListener implements View.OnClickListener {
    public final SleepAnalysisFragment fragment;

    public ScrollToTopClickListener(SleepAnalysisFragment sleepAnalysisFragment) {
        this.fragment = sleepAnalysisFragment;
    }

    @Override
    public final void onClick(View view) {
        try {
            this.fragment.getHostActivity().runOnUiThread(new ScrollToTopRunnable(this));
        } catch (LoadException ignored) {
        }
    }
}
