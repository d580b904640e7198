/*
 * Logs the scroll-to-top event, then smoothly scrolls the sleep analysis scroller to the chart
 * title wrapper.
 */
package app.ui;

import android.widget.ScrollView;

import app.api.LoadException;
import tr.com.obbetec.invidyo.R;

public final class ScrollToTopRunnable implements Runnable {
    public final ScrollToTopClickListener listener;

    public ScrollToTopRunnable(ScrollToTopClickListener scrollToTopClickListener) {
        this.listener = scrollToTopClickListener;
    }

    @Override
    public final void run() {
        // The event has its own try, so a LoadException there skips only the logging and the
        // scroll still runs.
        try {
            this.listener.fragment.getWatchCameraActivity().trackEvent("SleepAnalysisScrollToTopClicked", null);
        } catch (LoadException ignored) {
        }
        ((ScrollView) this.listener.fragment.rootView
                .findViewById(R.id.sleep_analysis_scroller)).smoothScrollTo(0,
                this.listener.fragment.rootView.findViewById(R.id.sleep_periods_chart_title_wrapper_out).getTop());
    }
}
