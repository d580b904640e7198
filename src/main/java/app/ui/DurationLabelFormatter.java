/*
 * Returns only the unit for a duration in seconds: short seconds below 100, short minutes from 100
 * up. This matches the fragment's number-only formatter, so 130 reads as 2 with the minutes unit.
 */
package app.ui;

import com.github.mikephil.charting.formatter.ValueFormatter;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

public final class DurationLabelFormatter extends ValueFormatter {

    @Override
    public final String getFormattedValue(float value) {
        if (value < 100.0F) {
            return InvidyoApplication.instance.getResources()
                    .getString(R.string.seconds_short);
        } else {
            return InvidyoApplication.instance.getResources()
                    .getString(R.string.minutes_short);
        }
    }
}
