/*
 * Moves the sleep view one interval further into the past when tapped.
 */
package app.ui;

import android.view.View;

import tr.com.obbetec.invidyo.InvidyoApplication;

import util.MathUtils;

public final class PrevIntervalClickListener implements View.OnClickListener {
    public final SleepAnalysisFragment fragment;

    public PrevIntervalClickListener(SleepAnalysisFragment sleepAnalysisFragment) {
        this.fragment = sleepAnalysisFragment;
    }

    @Override
    public final void onClick(View view) {
        InvidyoApplication.logEvent("SleepViewPrevIntervalClick", null);
        SleepAnalysisFragment sleepAnalysisFragment = this.fragment;
        // dayOffset counts days back from today, as PrevIntervalRunnable subtracts it from today's
        // date; the new value comes from MathUtils.add with 7, and the rest runs later on the
        // handler.
        sleepAnalysisFragment.dayOffset = MathUtils.add(sleepAnalysisFragment.dayOffset, 7);
        this.fragment.handler.post(new PrevIntervalRunnable(this));
    }
}
