/*
 * Shows a two-tab dialog with 24-hour start and end time pickers, with the minute spinners cut to
 * half-hour steps when the platform allows it. On confirm it turns the chosen times into half-hour
 * slot numbers. onCreateView builds the views and pushes the preset hours, minutes and title into
 * them, so those fields must be set before the dialog is shown. onClick writes the slots into the
 * host's TimeSlot, starts a SummaryRuleTask on the host activity with the label and range, and
 * shows the new range in the host's label.
 */
package app.render;

import android.app.DialogFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import com.airbnb.lottie.LottieAnimationView;

import app.model.TimeSlot;

import app.api.LoadException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;

import app.ui.CameraSettingsFragment;
import app.ui.TimeRangePickerListener;

public final class TimeRangeDialog extends DialogFragment implements View.OnClickListener {
    public Button b_setRange;
    /**
     * Must implement TimeRangePickerListener.TimeRangeHost, because onClick casts it to that type
     * to reach the host's range, label and section.
     */
    public Callback2 callback;
    /**
     * These preset values are read only in onCreateView, so changing them after the views are
     * built does not move the pickers.
     */
    public int endHour;
    public int endMinute;
    public TabHost mTabs;
    public int startHour;
    public int startMinute;
    public TimePicker tp_end;
    public TimePicker tp_start;
    /**
     * Text for the title view; it is applied once in onCreateView.
     */
    public String title;
    public TextView tv_picker_title;

    public TimeRangeDialog() {
        // Each minute step covers 30 minutes, giving two spinner positions per hour; the slot
        // arithmetic in onClick multiplies hours by 2 and so relies on this value.
        minuteInterval = 30;
    }

    public final int minuteInterval;

    // True once the matching minute spinner holds interval indices rather than minutes.
    public boolean startMinuteIndexed;

    /**
     * Works the same way as startMinuteIndexed, for the end picker. Both stay false if the
     * reflection fails, and that picker then reports real minutes.
     */
    public boolean endMinuteIndexed;

    /** The interval index of a minute spinner's value, which is already the index when the spinner is indexed. */
    public int minuteIndex(boolean indexed, int minute) {
        // An unindexed value is divided down: minute 45 gives 45 / 30 = 1, and minute 15 gives 0.
        return indexed ? minute : minute / this.minuteInterval;
    }

    /**
     * The four listeners are handed to the pickers in onCreateView and are null unless assigned
     * before then; onClick does its work only when endtimeListener is non-null.
     */
    public TimePicker.OnTimeChangedListener starttimeListener;

    public TimePicker.OnTimeChangedListener endtimeListener;

    public NumberPicker.OnValueChangeListener startminuteListener;

    public NumberPicker.OnValueChangeListener endminuteListener;

    /**
     * Declares no methods; the callback field is used through a cast instead.
     */
    public interface Callback2 {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.timerange_picker_dialog, container, false);
        // Feature 1 is Window.FEATURE_NO_TITLE, which drops the platform title bar; it has to be
        // requested before content is added to the window.
        getDialog().getWindow().requestFeature(1);
        this.mTabs = (TabHost) v.findViewById(R.id.tabHost);
        this.b_setRange = (Button) v.findViewById(R.id.bSetTimeRange);
        this.tp_start = (TimePicker) v.findViewById(R.id.startTimePicker);
        this.tp_end = (TimePicker) v.findViewById(R.id.endTimePicker);
        // Restrict the minute spinners to whole intervals through the platform's internal picker id
        try {
            // Looks up the id of the platform's own minute spinner inside TimePicker. Any failure,
            // such as an absent class or field, a missing view or the wrong view type, lands in
            // the catch and leaves startMinuteIndexed false.
            Class<?> idClass = Class.forName("com.android.internal.R$id");
            Field field = idClass.getField("minute");
            int minuteId = field.getInt(null);
            NumberPicker minute = (NumberPicker) this.tp_start.findViewById(minuteId);
            minute.setMinValue(0);
            // With a 30-minute interval this allows positions 0 and 1, labelled "00" and "30" by
            // the loop below.
            minute.setMaxValue((60 / this.minuteInterval) - 1);
            minute.setOnValueChangedListener(this.startminuteListener);
            List<String> displayedValues = new ArrayList<>();
            for (int i = 0; i < 60; i += this.minuteInterval) {
                displayedValues.add(String.format("%02d", Integer.valueOf(i)));
            }
            minute.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));
            // Set last, so it becomes true only when every step above has succeeded.
            this.startMinuteIndexed = true;
        } catch (Exception e) {
        }
        try {
            // The same reflection runs for the end picker in its own try, so one picker can end up
            // indexed while the other is not.
            Class<?> idClass = Class.forName("com.android.internal.R$id");
            Field field = idClass.getField("minute");
            int minuteId = field.getInt(null);
            NumberPicker minute = (NumberPicker) this.tp_end.findViewById(minuteId);
            minute.setMinValue(0);
            minute.setMaxValue((60 / this.minuteInterval) - 1);
            minute.setOnValueChangedListener(this.endminuteListener);
            List<String> displayedValues = new ArrayList<>();
            for (int i = 0; i < 60; i += this.minuteInterval) {
                displayedValues.add(String.format("%02d", Integer.valueOf(i)));
            }
            minute.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));
            this.endMinuteIndexed = true;
        } catch (Exception e) {
        }
        this.tp_start.setOnTimeChangedListener(this.starttimeListener);
        this.tp_end.setOnTimeChangedListener(this.endtimeListener);
        this.tp_start.setIs24HourView(true);
        this.tp_end.setIs24HourView(true);
        this.tp_start.setCurrentHour(Integer.valueOf(this.startHour));
        this.tp_start.setCurrentMinute(Integer.valueOf(this.startMinute));
        this.tp_end.setCurrentHour(Integer.valueOf(this.endHour));
        this.tp_end.setCurrentMinute(Integer.valueOf(this.endMinute));
        this.b_setRange.setOnClickListener(this);
        this.tv_picker_title = (TextView) v.findViewById(R.id.picker_time_dialog);
        this.tv_picker_title.setText(this.title);
        this.mTabs.findViewById(R.id.tabHost);
        // A TabHost found by id must have setup() called before any tab is added.
        this.mTabs.setup();
        // Each tab shows one picker group; the tags "one" and "two" only identify the tabs.
        TabHost.TabSpec spec1 = this.mTabs.newTabSpec("one");
        spec1.setContent(R.id.startTimeGroup);
        spec1.setIndicator(getResources().getString(R.string.start_time));
        TabHost.TabSpec spec2 = this.mTabs.newTabSpec("two");
        spec2.setContent(R.id.endTimeGroup);
        spec2.setIndicator(getResources().getString(R.string.end_time));
        this.mTabs.addTab(spec1);
        this.mTabs.addTab(spec2);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        // The values -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, and a height fitted
        // to the content. This is done in onStart, when the dialog window exists.
        getDialog().getWindow().setLayout(-1, -2);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bSetTimeRange) {
            // The picker fields still hold their views, so reading them after dismiss still works.
            dismiss();
            int tp_start_hour = this.tp_start.getCurrentHour().intValue();
            int tp_start_min = this.tp_start.getCurrentMinute().intValue();
            int tp_end_hour = this.tp_end.getCurrentHour().intValue();
            int tp_end_min = this.tp_end.getCurrentMinute().intValue();
            // Converts each minute to an interval index, whichever way its spinner was set up.
            tp_start_min = minuteIndex(this.startMinuteIndexed, tp_start_min);
            tp_end_min = minuteIndex(this.endMinuteIndexed, tp_end_min);
            if (this.endtimeListener != null) {
                // Slots count half hours from midnight; the minute spinners hold the index (0 or 1
                // for :00 and :30), not the minute.
                int start_slot = tp_start_min + (tp_start_hour * 2);
                // For example, 13:30 on an indexed spinner gives 1 + 13 * 2 = 27, and 23:30 gives
                // 47.
                int end_slot = tp_end_min + (tp_end_hour * 2);
                // Throws ClassCastException if callback does not implement TimeRangeHost, and
                // NullPointerException if callback is null.
                final TimeRangePickerListener hostFragment = ((TimeRangePickerListener.TimeRangeHost) this.callback).getTimeRangePickerListener();
                BaseActivity activity = null;
                TimeSlot range = hostFragment.range;
                TextView label = hostFragment.label;
                CameraSettingsFragment.SummaryClipsTask cameraFragment = hostFragment.section;
                // The host's TimeSlot is changed in place before the task is built, so the task
                // and the label both see the new slots.
                range.startSlot = start_slot;
                range.endSlot = end_slot;
                try {
                    // If any call in this block throws LoadException, the rest of the block is
                    // skipped, but the label below is still updated.
                    activity = (BaseActivity) cameraFragment.fragment.getHostActivity();
                    LottieAnimationView loadingAnimation = activity.loadingAnimation;
                    CameraSettingsFragment cameraSettingsFragment = cameraFragment.fragment;
                    // The inner-class creation ties the task to this camera settings fragment. The
                    // task goes to the activity through addTask and then runs on AsyncTask's
                    // shared thread pool instead of the serial default.
                    final CameraSettingsFragment.SummaryRuleTask task = cameraSettingsFragment.new SummaryRuleTask(label, range);
                    activity.addTask(task);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                } catch (LoadException e) {
                }
                // Shows the range as start-end, using TimeSlot's own formatting of the two slots.
                label.setText(range.getStartTime() + "-" + range.getEndTime());
            }
        }
    }
}
