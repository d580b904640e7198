/*
 * Builds a date-and-time picker from three wheels in a row, with the day wheel twice as wide as
 * the other two. The hour and minute wheels list 00 to 23 and 00 to 59, so a wheel's position is
 * the hour or minute itself, and both start at the current time. The day wheel's entries depend on
 * pastDayCount and are rebuilt only by DayWheel.refresh. getDate combines the three positions into
 * a moment counted back from today.
 */
package tr.com.obbetec.invidyo.utils.singledateandtimepicker;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import tr.com.obbetec.invidyo.utils.wheelpicker.InvidyoWheelPicker;

/**
 * Three wheels side by side: day (today and the days before it), hour and minute. getDate joins
 * them into one moment; with mustBeOnPast a moment later than now is moved back to now.
 */
public class SingleDateAndTimePicker extends LinearLayout {

    public final DayWheel dateWheel;
    public final InvidyoWheelPicker hourWheel;
    public final InvidyoWheelPicker minuteWheel;
    public boolean mustBeOnPast;
    /**
     * The default of 1 offers today alone.
     */
    public int pastDayCount = 1;

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        dateWheel = new DayWheel(context);
        hourWheel = new InvidyoWheelPicker(context);
        minuteWheel = new InvidyoWheelPicker(context);
        ArrayList<String> hours = new ArrayList<>();
        for (int h = 0; h < 24; h++) {
            hours.add(String.format("%02d", h));
        }
        ArrayList<String> minutes = new ArrayList<>();
        for (int m = 0; m < 60; m++) {
            minutes.add(String.format("%02d", m));
        }
        hourWheel.setData(hours);
        minuteWheel.setData(minutes);
        Calendar now = Calendar.getInstance();
        hourWheel.setValue(now.get(Calendar.HOUR_OF_DAY));
        minuteWheel.setValue(now.get(Calendar.MINUTE));
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        addView(dateWheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2f));
        addView(hourWheel, params);
        addView(minuteWheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        // Runs after the field initialisers, so the first build uses the default pastDayCount of 1
        // and shows today only.
        dateWheel.refresh();
    }

    public void setMustBeOnPast(boolean mustBeOnPast) {
        this.mustBeOnPast = mustBeOnPast;
    }

    /** The number of days offered, today included. */
    public void setPastDayCount(int pastDayCount) {
        // Values below 1 become 1. The day wheel keeps its old entries until dateWheel.refresh()
        // runs again.
        this.pastDayCount = Math.max(1, pastDayCount);
    }

    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        // The last wheel position is today. With pastDayCount 7, position 6 adds -(7-1-6) = 0 days
        // and position 0 adds -6 days.
        calendar.add(Calendar.DAY_OF_YEAR, -(pastDayCount - 1 - dateWheel.getCurrentItemPosition()));
        calendar.set(Calendar.HOUR_OF_DAY, hourWheel.getCurrentItemPosition());
        calendar.set(Calendar.MINUTE, minuteWheel.getCurrentItemPosition());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date date = calendar.getTime();
        // Example: at 10:00, today at 23:59 is later than now, so the current moment is returned
        // instead, with its seconds kept.
        if (mustBeOnPast && date.after(new Date())) {
            return new Date();
        }
        return date;
    }

    /** The day wheel; the last entry is today. */
    public final class DayWheel extends InvidyoWheelPicker {
        public DayWheel(Context context) {
            super(context);
        }

        /** Rebuilds the entries for the current day count and selects today. */
        public void refresh() {
            ArrayList<String> days = new ArrayList<>();
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, -(pastDayCount - 1));
            for (int i = 0; i < pastDayCount; i++) {
                days.add(DateFormat.format("EEE d MMM", calendar).toString());
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
            setData(days);
            setValue(getMaxValue());
        }
    }
}
