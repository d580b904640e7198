/*
 * Chart value formatter like the alternate one: zero gives an empty label and values below 60 stay
 * in minutes, but hour values are also formatted with outer.minuteFormat.
 */
package app.ui;

import com.github.mikephil.charting.formatter.ValueFormatter;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

public final class MinuteHourLabelFormatter extends ValueFormatter {
  public final SleepAnalysisFragment outer;

  public MinuteHourLabelFormatter (SleepAnalysisFragment outer){
    this.outer = outer;
  }
  @Override
  public final String getFormattedValue(float minutes) {
    String minuteSep = InvidyoApplication.instance.getResources().getString(R.string.minute);
    String hourSep = InvidyoApplication.instance.getResources().getString(R.string.hour);
    // bar of zero -> return empty
    if (minutes == 0) return "";
    // Lower than 1 hour -> return minutes
    if (minutes < 60) return String.format("%s" + minuteSep, outer.minuteFormat.format(minutes));
    // More than hour -> return hour
    return String.format("%s" + hourSep, outer.minuteFormat.format(minutes / 60));
  }
}
