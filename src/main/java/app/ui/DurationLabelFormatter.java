package app.ui;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

/**
 * Returns the unit only, matching the number from durationLabelFormatter: the seconds unit under
 * 100, the minutes unit from 100 on.
 */
public final class DurationLabelFormatter extends j9.c_2 {

    @Override
    public final String a(float value) {
        if (value < 100.0F) {
            return InvidyoApplication.instance.getResources()
                    .getString(R.string.seconds_short);
        } else {
            return InvidyoApplication.instance.getResources()
                    .getString(R.string.minutes_short);
        }
    }
}
