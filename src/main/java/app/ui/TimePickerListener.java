/*
 * Handles an hour choice on the radial picker in the camera turn-off dialog. It stores the hour
 * count on the dialog, marks the picker, and writes a matching description into the text view.
 */
package app.ui;

import android.widget.TextView;

import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.views.radialpicker.RadialPickerLayout;

public final class TimePickerListener implements RadialPickerLayout.OnTimeSelectedListener {
    public final CameraSettingsFragment.TurnOffDialog owner;
    public final RadialPickerLayout picker;
    public final TextView timeText;

    public TimePickerListener(CameraSettingsFragment.TurnOffDialog owner, RadialPickerLayout picker, TextView timeText) {
        this.owner = owner;
        this.picker = picker;
        this.timeText = timeText;
    }

    public final void onTimeSelected(int hours) {
        // The hour is stored before the text is chosen, so the branches below read the new value.
        owner.selectedHours = hours;
        picker.setSelected(hours);
        String text;
        // Zero hours means the camera stays off until it is turned on again. One hour uses the
        // singular string, and any other count uses the plural string. Example: 3 formats the
        // plural string with "3".
        if (owner.selectedHours == 0) {
            text = owner.fragment.getResources().getString(R.string.untilTurnedOn);
        } else if (owner.selectedHours == 1) {
            text = owner.fragment.getResources().getString(R.string.turnOffForHours, new Object[]{Integer.toString(owner.selectedHours)});
        } else {
            text = owner.fragment.getResources().getString(R.string.turnOffForHoursPlural, new Object[]{Integer.toString(owner.selectedHours)});
        }

        timeText.setText(text);
    }
}
