/*
 * Chart value formatter that turns a minute count into a text label: zero becomes an empty string
 * so empty bars show no label, values below 60 (negatives included) stay in minutes, and
 * everything else is shown in hours.
 */
package app.ui;

import com.github.mikephil.charting.formatter.ValueFormatter;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

public final class AltMinuteHourLabelFormatter extends ValueFormatter {
  public final SleepAnalysisFragment outer;

  public AltMinuteHourLabelFormatter(SleepAnalysisFragment outer){
    this.outer = outer;
  }

  @Override
  public final String getFormattedValue(float minutes) {
    // Unit suffixes are read from resources on every call; for example 90 goes to the hour branch,
    // and 1.5 is passed to outer.hourFormat before the hour suffix is appended.
    String minuteSep = InvidyoApplication.instance.getResources().getString(R.string.minute);
    String hourSep = InvidyoApplication.instance.getResources().getString(R.string.hour);
    // bar of zero -> return empty
    if (minutes == 0) return "";
    // Lower than 1 hour -> return minutes
    if (minutes < 60) return String.format("%s" + minuteSep, outer.minuteFormat.format(minutes));
    // More than hour -> return hour
    return String.format("%s" + hourSep, outer.hourFormat.format(minutes / 60));
  }
}
