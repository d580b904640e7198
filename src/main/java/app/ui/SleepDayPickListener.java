/*
 * Handles a tap on one day in the sleep editor's day strip: it clears the highlight from every day
 * cell, highlights the tapped one, and moves the record being edited onto that day. Each of the
 * record's three times keeps its hour and minute but takes its date from the tapped day. A time is
 * pushed one day later when it would fall before the time it follows, and the fragment then
 * redraws its edit panel from the record.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.joda.time.DateTime;

import tr.com.obbetec.invidyo.R;

public final class SleepDayPickListener implements View.OnClickListener {
    public final SleepAnalysisFragment fragment;
    public final LinearLayout dayLayout;
    /**
     * Supplies the date, seconds and milliseconds for every rebuilt time.
     */
    public final DateTime day;
    public final RelativeLayout selectedView;

    public SleepDayPickListener(SleepAnalysisFragment sleepAnalysisFragment, LinearLayout dayLayout, DateTime day, RelativeLayout child) {
        this.fragment = sleepAnalysisFragment;
        this.dayLayout = dayLayout;
        this.day = day;
        this.selectedView = child;
    }

    /**
     * Every child of dayLayout is cast to RelativeLayout holding both pick text views; a child of
     * any other type would throw.
     */
    @Override
    public final void onClick(View view) {
        // Update the UI to turn off the previous selection
        for (int i = 0; i < this.dayLayout.getChildCount(); ++i) {
            ((RelativeLayout) this.dayLayout.getChildAt(i)).setBackground((Drawable) null);
            ((TextView) ((RelativeLayout) this.dayLayout.getChildAt(i)).findViewById(R.id.sleep_day_pick_1)).setTextColor(this.fragment.getResources().getColor(R.color.text_color_1));
            ((TextView) ((RelativeLayout) this.dayLayout.getChildAt(i)).findViewById(R.id.sleep_day_pick_2)).setTextColor(this.fragment.getResources().getColor(R.color.text_color_1));
        }

        // Set the day we are editing
        this.fragment.editingDay = this.day;

        // Update the UI to turn on the current selection
        this.selectedView.setBackground(this.fragment.getResources().getDrawable(R.drawable.sleep_day_select_bg));
        ((TextView) this.selectedView.findViewById(R.id.sleep_day_pick_1)).setTextColor(this.fragment.getResources().getColor(R.color.text_on_picture));
        ((TextView) this.selectedView.findViewById(R.id.sleep_day_pick_2)).setTextColor(this.fragment.getResources().getColor(R.color.text_on_picture));

        // Update the sleep periods
        DateTime dt = new DateTime(this.fragment.editingRecord.resolveStart());
        // Seconds and milliseconds come from day, so only the hour and minute survive from the old
        // time. A log without a prep time stays without one.
        if (this.fragment.editingRecord.resolveStart() != null) {
            this.fragment.editingRecord.startTime = this.day.withHourOfDay(dt.getHourOfDay()).withMinuteOfHour(dt.getMinuteOfHour()).getMillis();
        }
        dt = new DateTime(this.fragment.editingRecord.getEndTime());
        // Example: start 22:30 and end 06:15 moved to day D give start D 22:30 and end D 06:15;
        // the end is earlier, so it becomes D+1 06:15. With no start, the end is never shifted.
        this.fragment.editingRecord.endTime = this.day.withHourOfDay(dt.getHourOfDay()).withMinuteOfHour(dt.getMinuteOfHour()).getMillis();
        if (this.fragment.editingRecord.resolveStart() != null && this.fragment.editingRecord.getEndTime() < this.fragment.editingRecord.resolveStart()) {
            this.fragment.editingRecord.endTime = new DateTime(this.fragment.editingRecord.getEndTime()).plusDays(1).getMillis();
        }
        dt = new DateTime(this.fragment.editingRecord.getFinishTime());
        this.fragment.editingRecord.finishTime = this.day.withHourOfDay(dt.getHourOfDay()).withMinuteOfHour(dt.getMinuteOfHour()).getMillis();
        // Compared with the already shifted end: a finish of 07:00 on D is before D+1 06:15, so it
        // becomes D+1 07:00. Only one day is ever added.
        if (this.fragment.editingRecord.getFinishTime() < this.fragment.editingRecord.getEndTime()) {
            this.fragment.editingRecord.finishTime = new DateTime(this.fragment.editingRecord.getFinishTime()).plusDays(1).getMillis();
        }

        // Runs after all three times are rebuilt, so the panel shows the final values.
        this.fragment.updateEditPanelTimes(this.fragment.editingRecord);

    }
}
