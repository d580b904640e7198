/*
 * Opens a time range dialog for one TimeSlot when its row is tapped, and keeps the slot's start
 * and end in step with the dialog's pickers. Slots count half hours. The click handler splits each
 * slot into an hour and a minute for the dialog. Four change listeners map picker values back into
 * the slot and refresh the dialog title. The slot's values from before editing are kept in the
 * fragment's lastValueA and lastValueB.
 */
package app.ui;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import app.api.LoadException;
import app.model.TimeSlot;
import app.render.TimeRangeDialog;
import util.MathUtils;

public final class TimeRangePickerListener implements View.OnClickListener {

    /**
     * The dialog's callback: when the range is set, the dialog gets this listener back from it.
     */
    public interface TimeRangeHost extends TimeRangeDialog.Callback2 {
        TimeRangePickerListener getTimeRangePickerListener();
    }

    public final CameraSettingsFragment.SummaryClipsTask section;

    public final TimeSlot range;
    public final TextView label;

    public TimeRangePickerListener(CameraSettingsFragment.SummaryClipsTask section, TimeSlot timeSlot, TextView textView) {
        this.section = section;
        this.range = timeSlot;
        this.label = textView;
    }

    @Override
    public void onClick(View view) {
        final TimeRangeDialog dialog = new TimeRangeDialog();
        // The listeners below replace the Integer fields of range instead of changing them, so
        // these saved values keep the range as it was before editing.
        this.section.fragment.lastValueA = this.range.startSlot;
        this.section.fragment.lastValueB = this.range.endSlot;
        TimeRangeDialog.Callback2 callback = new TimeRangeHost() {
            @Override
            public TimeRangePickerListener getTimeRangePickerListener() {
                return TimeRangePickerListener.this;
            }
        };
        // slots are half-hour steps: hour = slot / 2, minute = slot % 2 * 30
        int i = this.range.startSlot.intValue() / 2;
        // Example: slot 15 gives hour 7 and minute 30, while slot 14 gives 7:00.
        int i2 = (this.range.startSlot.intValue() % 2) * 30;
        int i3 = this.range.endSlot.intValue() / 2;
        int i4 = (this.range.endSlot.intValue() % 2) * 30;
        // The dialog title starts with the slot's own formatted start and end times.
        String str = this.range.getStartTime() + "-" + this.range.getEndTime();
        dialog.callback = callback;
        dialog.startHour = i;
        dialog.startMinute = i2;
        dialog.endHour = i3;
        dialog.endMinute = i4;
        dialog.title = str;
        try {
            // If the host activity cannot be reached, the dialog is not shown, but the listeners
            // below are still assigned to it.
            dialog.show(this.section.fragment.getHostActivity().getFragmentManager(), "time_fragment");
        } catch (LoadException ignored) {
        }
        dialog.starttimeListener = new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int i, int i1) {
                // This is the inverse of the split above; the minute is the spinner's index (0 or 1
                // for :00 and :30). For example, 7:30 gives 7 * 2 + 1 = 15.
                range.startSlot = Integer.valueOf((i * 2) + dialog.minuteIndex(dialog.startMinuteIndexed, i1));
                try {
                    dialog.tv_picker_title.setText(range.getStartTime() + "-" + range.getEndTime());
                } catch (Exception ignored) {
                }
            }
        };
        dialog.endtimeListener = new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int i, int i1) {
                // The end uses the same mapping: 22 hours with minute index 0 give slot 44.
                range.endSlot = Integer.valueOf((i * 2) + dialog.minuteIndex(dialog.endMinuteIndexed, i1));
                try {
                    dialog.tv_picker_title.setText(range.getStartTime() + "-" + range.getEndTime());
                } catch (Exception ignored) {
                }
            }
        };
        dialog.endminuteListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                // Moving the end minute spinner to index 1 (:30) adds one half hour, and any other
                // value subtracts one. For example, 44 becomes 45 and then goes back to 44.
                if (i1 == 1) {
                    TimeSlot timeSlot = range;
                    timeSlot.endSlot = MathUtils.add(timeSlot.endSlot, 1);
                } else {
                    TimeSlot timeSlot2 = range;
                    timeSlot2.endSlot = Integer.valueOf(timeSlot2.endSlot.intValue() - 1);
                }
                try {
                    dialog.tv_picker_title.setText(range.getStartTime() + "-" + range.getEndTime());
                } catch (Exception ignored) {
                }
            }
        };
        dialog.startminuteListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                // The start steps the same way. Each change adds or subtracts exactly one, so the
                // slot follows the spinner only while it moves between :00 and :30.
                if (i1 == 1) {
                    TimeSlot timeSlot = range;
                    timeSlot.startSlot = MathUtils.add(timeSlot.startSlot, 1);
                } else {
                    TimeSlot timeSlot2 = range;
                    timeSlot2.startSlot = Integer.valueOf(timeSlot2.startSlot.intValue() - 1);
                }
                try {
                    dialog.tv_picker_title.setText(range.getStartTime() + "-" + range.getEndTime());
                } catch (Exception ignored) {
                }
            }
        };
    }
}
