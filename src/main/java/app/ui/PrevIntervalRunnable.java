/*
 * Applies a changed dayOffset on the fragment's handler: it schedules a reload, shows the next
 * button when needed, and refreshes the date range text and the editing day.
 */
package app.ui;

import android.os.Handler;
import android.view.View;

import org.joda.time.DateTime;

public final class PrevIntervalRunnable implements Runnable {
    public final PrevIntervalClickListener listener;

    public PrevIntervalRunnable(PrevIntervalClickListener prevIntervalClickListener) {
        this.listener = prevIntervalClickListener;
    }

    @Override
    public final void run() {
        SleepAnalysisFragment sleepAnalysisFragment = this.listener.fragment;
        // Removing before reposting debounces the reload, so repeated taps leave one reload 1000
        // ms after the last; meanwhile the stacked switch refuses changes on API 29 and up.
        sleepAnalysisFragment.handler.removeCallbacks(sleepAnalysisFragment.reloadRunnable);
        Handler handler = sleepAnalysisFragment.handler;
        handler.postDelayed(sleepAnalysisFragment.reloadRunnable, 1000L);
        // The next button appears once the offset is past zero.
        if (this.listener.fragment.dayOffset.intValue() > 0) {
            this.listener.fragment.nextButton.setVisibility(View.VISIBLE);
        }
        this.listener.fragment.updateDateRangeText();
        // Today's local midnight minus dayOffset days, e.g. offset 7 gives midnight a week ago.
        this.listener.fragment.editingDay = DateTime.now().withTimeAtStartOfDay().minusDays(this.listener.fragment.dayOffset);
    }
}
