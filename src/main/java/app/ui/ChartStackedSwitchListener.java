/*
 * Handles the stacked/grouped switch on the sleep chart by storing the choice in the fragment's
 * stackedMode and rebuilding the chart from the fragment's dayStats. Day and night sleep are
 * totalled per day, then bar entries are built either as stacked pairs or as two parallel series,
 * and the matching chart is shown while the other is hidden.
 */
package app.ui;

import android.os.Build;
import android.view.View;

import com.sevenheaven.iosswitch.ShSwitchView;

import java.util.ArrayList;

import com.github.mikephil.charting.data.BarEntry;
import app.model.Segment;
import app.model.Session;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.utils.chart.InvidyoCombinedChart;

import util.FlagUtils;

public final class ChartStackedSwitchListener implements ShSwitchView.OnSwitchStateChangeListener {
    public final SleepAnalysisFragment fragment;

    public ChartStackedSwitchListener(SleepAnalysisFragment sleepAnalysisFragment) {
        this.fragment = sleepAnalysisFragment;
    }

    @Override
    public final void onSwitchStateChange(boolean isOn) {
        if (isOn) {
            InvidyoApplication.logEvent("SleepViewChartStackedClick", null);
        } else {
            InvidyoApplication.logEvent("SleepViewChartNotStackedClick", null);
        }
        // Handler.hasCallbacks exists only from API 29; there a pending reloadRunnable, such as
        // one queued by the previous-interval button, blocks the change and the switch is put
        // back.
        if (Build.VERSION.SDK_INT >= 29) {
            if (!this.fragment.handler.hasCallbacks(this.fragment.reloadRunnable)) {
                this.fragment.stackedMode = isOn;
                setupViewVisuals();
                return;
            }
            // The listener is detached while the switch is reset so setOn does not call this
            // method again, then reattached.
            this.fragment.stackedSwitch.setOnSwitchStateChangeListener(null);
            this.fragment.stackedSwitch.setOn(this.fragment.stackedMode);
            this.fragment.stackedSwitch.setOnSwitchStateChangeListener(this.fragment.stackedSwitchListener);
            return;
        }
        // Below API 29 a pending reload cannot be checked, so the change always applies.
        this.fragment.stackedMode = isOn;
        setupViewVisuals();
    }

    // Sums the day and night sleep of the shown days and redraws the stacked or the grouped chart.
    private void setupViewVisuals() {
        Float dayTotal = 0.0F;
        Float nightTotal = 0.0F;
        Float total = 0.0F;
        Float durationTotal = 0.0F;
        ArrayList<Segment> segments = this.fragment.dayStats;
        int dayCount = 0;
        int nightCount = 0;
        int activeDays = 0;
        for (Segment segment : segments) {
            boolean hasDaySleep = false;
            boolean hasNightSleep = false;
            for (Session session : (ArrayList<Session>) segment.points) {
                // Sessions with flag 3 or flag 2 set are left out of every total.
                if (!FlagUtils.hasFlag(session.mode, 3) && !FlagUtils.hasFlag(session.mode, 2)) {
                    if (session.getDurationMinutes() > 0.0F) {
                        durationTotal += session.getDurationMinutes();
                    }
                    // A kept session counts as day sleep when it lies within the nap hours,
                    // otherwise as night sleep; the continue stops it from counting as both.
                    if (session.isWithinDayHours(SleepAnalysisFragment.getNapStartHour(), SleepAnalysisFragment.getNapEndHour())) {
                        dayTotal += session.getClampedDuration();
                        total += session.getClampedDuration();
                        hasDaySleep = true;
                        continue;
                    }
                    nightTotal += session.getClampedDuration();
                    total += session.getClampedDuration();
                    hasNightSleep = true;
                }
            }
            // A day counts once per kind, however many sessions it has.
            if (hasDaySleep) {
                dayCount++;
            }
            if (hasNightSleep) {
                nightCount++;
            }
            if (hasDaySleep || hasNightSleep) {
                activeDays++;
            }
        }
        ArrayList<BarEntry> entries = new ArrayList<>();
        ArrayList<BarEntry> secondEntries = new ArrayList<>();
        for (Segment segment : segments) {
            // Stacked mode puts offsetX and offsetY on one bar per segment; otherwise each goes to
            // its own series at the same x.
            if (this.fragment.stackedMode) {
                entries.add(new BarEntry(segment.ratio.floatValue(), new float[]{segment.offsetX, segment.offsetY}));
                continue;
            }
            entries.add(new BarEntry(segment.ratio.floatValue(), segment.offsetX));
            secondEntries.add(new BarEntry(segment.ratio.floatValue(), segment.offsetY));
        }
        // secondEntries is empty in stacked mode or when there are no segments, and both cases use
        // the stacked chart.
        if (secondEntries.isEmpty()) {
            this.fragment.stackedChart.setVisibility(View.VISIBLE);
            this.fragment.groupedChart.setVisibility(View.GONE);
            InvidyoCombinedChart chart = this.fragment.stackedChart;
            if (activeDays > 0) {
                total.floatValue();
            }
            this.fragment.setupStackedChart(chart, entries);
        } else {
            this.fragment.stackedChart.setVisibility(View.GONE);
            this.fragment.groupedChart.setVisibility(View.VISIBLE);
            // The grouped chart gets average night and day sleep per day that had that kind, e.g.
            // a night total of 1500 over 3 nights gives 500; no such days gives 0.
            this.fragment.setupGroupedChart(this.fragment.groupedChart, entries, secondEntries,
                    nightCount > 0 ? nightTotal / nightCount : 0.0F,
                    dayCount > 0 ? dayTotal / dayCount : 0.0F);
        }
    }
}
