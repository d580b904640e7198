/*
 * Debounces scroll events for the fragment's scrollChecker.
 */
package app.ui;

import android.view.View;

public final class ScrollChangeListener implements View.OnScrollChangeListener {
    public final SleepAnalysisFragment fragment;

    public ScrollChangeListener(SleepAnalysisFragment sleepAnalysisFragment) {
        this.fragment = sleepAnalysisFragment;
    }

    @Override
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        SleepAnalysisFragment.ScrollChecker checker = this.fragment.scrollChecker;
        synchronized (checker) {
            // Each change cancels the queued check, stores the newest scrollY and requeues it, so
            // the checker runs once, 500 ms after scrolling stops, with the final offset; the
            // checker object itself is the lock.
            this.fragment.handler.removeCallbacks(this.fragment.scrollChecker);
            this.fragment.scrollChecker.scrollOffset = scrollY;
            this.fragment.handler.postDelayed(this.fragment.scrollChecker, 500);
        }
    }
}
