/*
 * Shows a week of sleep sessions for the current camera resource. A background load task fetches
 * manual logs and, when auto sleep is enabled, auto-detected sessions. refreshAnalysis then splits
 * them into seven day windows that begin at the configured nap start hour, fills average and
 * yesterday figures, draws a stacked or grouped bar chart, builds the scrolling log list and calls
 * drawHourTable for the 24-hour grid. filteredRecords must be filled before dayStats and
 * dayColumns, and rowEntries is built from dayStats. The edit panel and TimePickerFragment change
 * editingRecord in place; SaveSleepTask sends it to the API's create or update call,
 * UpdateSleepTask to its delete call, and each reloads on success.
 */
package app.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BubbleData;
import com.github.mikephil.charting.data.BubbleDataSet;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.sevenheaven.iosswitch.ShSwitchView;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

import me.bendik.simplerangeview.SimpleRangeView;

import org.joda.time.DateTime;

import app.api.BaseAsyncTask;
import app.api.InvidyoApi;
import app.api.LoadException;
import app.chart.InvidyoCombinedChartRenderer;
import app.model.Attribute;
import app.model.CombinedSession;
import app.model.Segment;
import app.model.Session;
import app.model.Tag;
import app.model.Settings;
import app.service.SleepTracker;

import util.FlagUtils;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;
import tr.com.obbetec.invidyo.utils.chart.InvidyoCombinedChart;

/**
 * UI state sits on public fields. Views other than rootView are looked up in onCreateView, except
 * the two charts, which refreshAnalysis finds, so they stay null until those run.
 */
public class SleepAnalysisFragment extends BaseFragment {

    public static final int DEFAULT_INDEX = 0;

    public TextView periodChangeButton;
    public TextView periodInfoText;
    public TextView napStartText;
    public TextView napEndText;
    public ShSwitchView stackedSwitch;
    public SimpleRangeView napRangeView;
    public RelativeLayout napRangeContainer;
    public RelativeLayout napEditContainer;
    public BarChart groupedChart;
    public InvidyoCombinedChart stackedChart;
    public TextView dateRangeText;
    public ImageRotator imageRotator;
    public ImageView prevButton;
    public ImageView nextButton;
    public ScrollView editPanel;

    /**
     * Number of days the shown week is moved back from today. 0 is the current week: the next
     * button is hidden, and the newest, still running day is left out of the averages.
     */
    public Integer dayOffset = 0;
    /**
     * Every session from the last load. LoadSleepDataTask replaces the whole list on its worker
     * thread, and refreshAnalysis reads it after the task's onPostExecute.
     */
    public ArrayList<Session> records = new ArrayList<>();
    /**
     * The sessions from records whose resolved start or finish lies inside the eight-day analysis
     * window. Each refreshAnalysis clears and refills it.
     */
    public final ArrayList<Session> filteredRecords = new ArrayList<>();
    /**
     * Seven per-day summaries, index 0 oldest. Each holds the uncut sessions that start in that
     * day's window plus night and day-hour minute totals, and they feed the charts, the averages
     * and the log list.
     */
    public final ArrayList<Segment> dayStats = new ArrayList<>();
    /**
     * Seven per-day columns of session copies cut to their 24-hour window. drawHourTable draws
     * grid blocks from them and showRecordViews animates those blocks.
     */
    public final ArrayList<Segment> dayColumns = new ArrayList<>();
    /**
     * Rows of the log list: one per session whose getActive() is false, and one per merged group
     * of active sessions. A row's position here is written into its view, and ScrollChecker
     * searches for that view.
     */
    public ArrayList<CombinedSession> rowEntries = new ArrayList<>();
    /**
     * When true, each day gets one stacked bar. When false, separate night and day bars stand side
     * by side with average lines.
     */
    public boolean stackedMode = true;

    public final ChartStackedSwitchListener stackedSwitchListener = new ChartStackedSwitchListener(this);

    public final ReloadRunnable reloadRunnable = new ReloadRunnable();

    public final ScrollChecker scrollChecker = new ScrollChecker();
    public boolean pendingScroll = false;

    /**
     * The session being added or edited in the panel. The time pickers write straight into this
     * object, and hideEditPanel sets the field back to null.
     */
    public Session editingRecord = null;
    /**
     * Midnight of the day the edited session belongs to; picked hours and minutes are added to it.
     * Field initializers run top to bottom, so dayOffset is already 0 here and this starts as
     * today's midnight.
     */
    public DateTime editingDay = DateTime.now().withTimeAtStartOfDay().minusDays(dayOffset);
    public boolean firstLoad = true;
    /**
     * Marks for a crib grid of 144 cells, read once from a string in which '1' means marked. The
     * field stays null until a load with auto sleep enabled fills it, and it is not reloaded while
     * it is non-null.
     */
    public boolean[] cribMarks = null;

    public final float[] tmpFloats = new float[2];

    /**
     * Hours in the grid. Each day column's side margins are its width divided by this, so blocks
     * and backgrounds leave a small gap on both sides.
     */
    public final int hoursInDay;
    /**
     * Pattern for whole minutes under an hour. Anything up to half a minute prints as 0, which
     * callers show as a dash.
     */
    public final DecimalFormat minuteFormat;
    /**
     * Pattern for hours with at most one decimal, so 90 minutes divided by 60 prints 1.5.
     */
    public final DecimalFormat hourFormat;
    /**
     * Label formatter for the right axis of both charts.
     */
    public final MinuteHourLabelFormatter axisFormatter;
    /**
     * Value formatter for the bar labels of both charts and for the bubble labels of the stacked
     * chart.
     */
    public final AltMinuteHourLabelFormatter chartValueListener;

    /**
     * Sets only the number formats and the two chart formatters here. Views and data are set up
     * later by onCreateView and the load task.
     */
    public SleepAnalysisFragment() {
        hoursInDay = 24;
        new DecimalFormat("###");
        minuteFormat = new DecimalFormat("###");
        hourFormat = new DecimalFormat("###.#");
        Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        axisFormatter = new MinuteHourLabelFormatter(this);
        chartValueListener = new AltMinuteHourLabelFormatter(this);
    }

    /**
     * Maps a time to its offset in milliseconds from the start of the grid day, which begins at
     * napStartHour. Hours before that belong to the previous grid day and are placed after its
     * midnight. With napStartHour 8, 10:30 gives 2.5 hours (9,000,000 ms) and 03:00 gives 16 + 3 =
     * 19 hours.
     */
    public static float millisFromStartHour(int napStartHour, long time) {
        DateTime millis = new DateTime(time);

        // At or after the start hour on the same calendar day, the result is the plain distance
        // from that day's start hour.
        if (millis.getHourOfDay() >= napStartHour)
            return time - millis.withTimeAtStartOfDay().plusHours(napStartHour).getMillis();
        // Before the start hour, the result is the 24 - napStartHour hours from the start hour to
        // midnight plus the time since midnight; for example 02:00 with start 6 gives 18 + 2 = 20
        // hours.
        return (24.0F - napStartHour) * 1000.0F * 60.0F * 60.0F + (time - millis.withTimeAtStartOfDay().getMillis());
    }

    /**
     * Cuts a session to the window that starts at start and lasts one day, and returns a new
     * Session that keeps the mode and a parent link. pinned marks a cut at the window's top and
     * locked a cut at its bottom; getRecordBackground turns these into clipped block shapes.
     */
    public static Session clipRecordToDay(long start, Session rec) {
        // A session without a finish time is still open and gets no grid copy.
        if (rec.getFinishTime() == null) return null;

        // The window end is one calendar day later in Joda time, not a fixed 24 hours, so a
        // daylight saving change makes the window 23 or 25 hours long.
        long end = new DateTime(start).plusDays(1).getMillis();

        // The copy is kept only when the resolved start or the finish lies inside the window, both
        // ends inclusive. A session that begins before the window and finishes after it has
        // neither inside and is also dropped.
        boolean baseIn = isBetween(start, end, rec.resolveStart());
        boolean finishIn = isBetween(start, end, rec.getFinishTime());
        if (!baseIn && !finishIn) return null;

        Session record = new Session();
        record.mode = rec.mode;
        record.parent = rec;

        // Worked case: for a window from 08:00 to 08:00 the next day, a session starting at 06:00
        // and finishing at 09:00 gets startTime 08:00 and pinned set.
        if (rec.resolveStart() < start) {
            record.startTime = start;
            record.pinned = Boolean.TRUE;
        } else {
            record.startTime = rec.resolveStart();
        }

        // The sleep-start point is clamped on both sides. If it lies before the window, the prep
        // part shrinks to zero and the copy is pinned. If it lies past the window end, it is cut
        // there and the copy is locked.
        if (rec.getEndTime() < start) {
            record.endTime = start;
            record.pinned = Boolean.TRUE;
        } else if (rec.getEndTime() > end) {
            record.endTime = end;
            record.locked = Boolean.TRUE;
        } else {
            record.endTime = rec.getEndTime();
        }

        // A finish past the window end is cut to that end, so the block stops at the bottom of the
        // column, and the copy is locked.
        if (rec.getFinishTime() > end) {
            record.finishTime = end;
            record.locked = Boolean.TRUE;
        } else {
            record.finishTime = rec.getFinishTime();
        }

        // The day or night class comes from the uncut parent with the current nap hours. Both
        // pieces of a session that crosses the day boundary therefore keep the same color and
        // totals bucket.
        record.cachedInRange = rec.isWithinDayHours(getNapStartHour(), getNapEndHour());

        return record;
    }

    /**
     * Read from the default shared preferences on every call, default 18. Nothing caches it, so a
     * stored change takes effect at the next call.
     */
    public static int getNapEndHour() {
        return PreferenceManager.getDefaultSharedPreferences(InvidyoApplication.instance).getInt("DAY_NAP_END", 18);
    }

    /**
     * Read from the default shared preferences on every call, default 8. Grid rows, day windows
     * and labels all start at this hour.
     */
    public static int getNapStartHour() {
        return PreferenceManager.getDefaultSharedPreferences(InvidyoApplication.instance).getInt("DAY_NAP_START", 8);
    }

    /**
     * Inclusive on both ends. A null time never counts as between.
     */
    public static boolean isBetween(long start, long end, Long time) {
        if (time == null) return false;
        return time >= start && time <= end;
    }

    // The crib mark grid has 16 columns and 9 rows.
    public static boolean isBottomEdge(SleepAnalysisFragment sleepFragment, int index, boolean[] marks) {
        // Cells are numbered row by row, so index / 16 is the row and index % 16 the column. The
        // method is true when the cell is in the last row (row 8) or the cell below is unmarked.
        // The row test comes first, so the last row never reads index + 16, which would pass the
        // final cell, 143.
        return index / 16 == 8 || !marks[index + 16];
    }

    /**
     * True at column 0 or next to an unmarked cell on the left. Column 0 is tested first, so index
     * - 1 is never read across the start of a row or below 0.
     */
    public static boolean isLeftEdge(SleepAnalysisFragment sleepFragment, int index, boolean[] marks) {
        return index % 16 == 0 || !marks[index - 1];
    }

    /**
     * True at column 15 or next to an unmarked cell on the right. Column 15 is tested first,
     * before index + 1 could wrap into the next row or pass the last cell.
     */
    public static boolean isRightEdge(SleepAnalysisFragment sleepFragment, int index, boolean[] marks) {
        return index % 16 == 15 || !marks[index + 1];
    }

    /**
     * True in row 0 or under an unmarked cell. Row 0 is tested first, before index - 16 could go
     * negative.
     */
    public static boolean isTopEdge(SleepAnalysisFragment sleepFragment, int index, boolean[] marks) {
        return index / 16 == 0 || !marks[index - 16];
    }

    /**
     * Fills and shows the edit panel for session. When session is null it builds a new one for the
     * activity's current resource, at timePointer or at the current time. A LoadException from the
     * activity lookup reaches the caller.
     */
    public static void openSleepEditPanel(SleepAnalysisFragment sleepFragment, Session session, Long timePointer) throws LoadException {
        if (session == null) {
            ((TextView) sleepFragment.rootView.findViewById(R.id.sleep_log_edit_panel_title)).setText(sleepFragment.getResources().getString(R.string.add_sleep_title_text));
            session = new Session(true);
            Long current = System.currentTimeMillis();
            // End and finish get the same moment, so a new session starts with zero sleep length
            // until times are picked.
            session.endTime = timePointer != null ? timePointer : current;
            session.finishTime = timePointer == null ? current : timePointer;
            session.marker = sleepFragment.getWatchCameraActivity().currentResource.id;
        } else {
            ((TextView) sleepFragment.rootView.findViewById(R.id.sleep_log_edit_panel_title)).setText(sleepFragment.getResources().getString(R.string.edit_sleep_title_text));
        }
        // The panel and the time pickers share this reference, so edits change the session object
        // itself before any save.
        sleepFragment.editingRecord = session;
        // editingDay anchors every picked time: onTimeSet adds the chosen hour and minute to this
        // midnight.
        sleepFragment.editingDay = new DateTime(session.getStart()).withTimeAtStartOfDay();
        sleepFragment.editPanel.findViewById(R.id.edit_sleep_close_button).setOnClickListener(new SleepViewCloseListener(sleepFragment));
        LinearLayout dayOfWeekLayout = (LinearLayout) sleepFragment.editPanel.findViewById(R.id.edit_sleep_day_pick_layout);
        dayOfWeekLayout.removeAllViews();
        // The day strip is based on the week being shown, not on the edited session's date.
        DateTime currentDay = DateTime.now().withTimeAtStartOfDay().minusDays(sleepFragment.dayOffset);

        // Eight day chips, oldest first. i runs from 7 down to 0, so the last chip is today minus
        // dayOffset; with offset 0 the chips cover the previous seven days and today.
        for (int i = 7; i > -1; i--) {
            RelativeLayout suppressLoadingView = (RelativeLayout) sleepFragment.getWatchCameraActivity().getLayoutInflater().inflate(R.layout.sleep_day_pick, null);
            DateTime cDay = currentDay.minusDays(i);
            ((TextView) suppressLoadingView.findViewById(R.id.sleep_day_pick_1)).setText(BaseActivity.weekdayFormat.format(cDay.getMillis()));
            ((TextView) suppressLoadingView.findViewById(R.id.sleep_day_pick_2)).setText(BaseActivity.dayOfMonthFormat.format(cDay.getMillis()));
            // Joda's equals compares instant and chronology. Both sides are local midnights from
            // withTimeAtStartOfDay, so the chip for the edited day matches and gets the selected
            // look.
            if (cDay.equals(sleepFragment.editingDay)) {
                suppressLoadingView.setBackground(sleepFragment.getResources().getDrawable(R.drawable.sleep_day_select_bg));
                ((TextView) suppressLoadingView.findViewById(R.id.sleep_day_pick_1)).setTextColor(sleepFragment.getResources().getColor(R.color.text_on_picture));
                ((TextView) suppressLoadingView.findViewById(R.id.sleep_day_pick_2)).setTextColor(sleepFragment.getResources().getColor(R.color.text_on_picture));
            } else {
                suppressLoadingView.setBackground(null);
                ((TextView) suppressLoadingView.findViewById(R.id.sleep_day_pick_1)).setTextColor(sleepFragment.getResources().getColor(R.color.text_color_1));
                ((TextView) suppressLoadingView.findViewById(R.id.sleep_day_pick_2)).setTextColor(sleepFragment.getResources().getColor(R.color.text_color_1));
            }

            // Each chip gets its own listener, holding its day and its view, so a tap can move the
            // selection.
            suppressLoadingView.setOnClickListener(new SleepDayPickListener(sleepFragment, dayOfWeekLayout, cDay, suppressLoadingView));

            dayOfWeekLayout.addView(suppressLoadingView);
        }

        // Fills in a missing end or finish on session as a side effect before the labels are
        // written.
        sleepFragment.updateEditPanelTimes(session);

        ((AppCompatEditText) sleepFragment.editPanel.findViewById(R.id.edit_sleep_notes_text)).setText(session.label);
        // Tapping the prep, sleep or wake row opens the matching picker for this same session
        // object.
        sleepFragment.editPanel.findViewById(R.id.edit_sleep_prep_time_wrapper).setOnClickListener(new SleepStartClickListener(sleepFragment, session));
        sleepFragment.editPanel.findViewById(R.id.edit_sleep_sleep_time_wrapper).setOnClickListener(new SleepStopClickListener(sleepFragment, session));
        sleepFragment.editPanel.findViewById(R.id.edit_sleep_wake_time_wrapper).setOnClickListener(new SleepTimerClickListener(sleepFragment, session));
        sleepFragment.editPanel.findViewById(R.id.edit_sleep_save_button).setOnClickListener(new SaveSleepNotesClickListener(sleepFragment));
        sleepFragment.editPanel.setVisibility(View.VISIBLE);
        InvidyoApplication.logEvent("SleepViewOpenSleepEditPanel", null);
    }

    /**
     * Toggles the nap-hour editor between shown and hidden. The toggle label changes to the
     * matching underlined close or change text, and an event records which way it went.
     */
    public static void toggleNapRange(SleepAnalysisFragment sleepFragment) {
        if (sleepFragment.napEditContainer.getVisibility() == View.GONE) {
            SpannableString spanString = new SpannableString(sleepFragment.getResources().getString(R.string.close_ul));
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            sleepFragment.periodChangeButton.setText(spanString);
            sleepFragment.napEditContainer.setVisibility(View.VISIBLE);
            InvidyoApplication.logEvent("SleepViewSleepPeriodSettingOpen", null);
        } else {
            SpannableString spanString = new SpannableString(sleepFragment.getResources().getString(R.string.change_ul));
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            sleepFragment.periodChangeButton.setText(spanString);
            sleepFragment.napEditContainer.setVisibility(View.GONE);
            InvidyoApplication.logEvent("SleepViewSleepPeriodSettingClose", null);
        }
    }

    /**
     * Reveals the blocks drawHourTable created at zero vertical scale by animating their scale
     * back to 1. Only primaryLayout has its visibility set here; the secondary block is only
     * scaled.
     */
    public final void showRecordViews() {
        for (Segment stat : dayColumns) {
            // Column labels hold the cut Session copies that refreshAnalysis stores, so this cast
            // matches their contents.
            for (Session rec : (ArrayList<Session>) stat.labels) {
                if (rec.primaryLayout != null) {
                    rec.primaryLayout.setVisibility(View.VISIBLE);
                    rec.primaryLayout.animate().scaleY(1f);
                }
                if (rec.secondaryLayout != null) rec.secondaryLayout.animate().scaleY(1f);
            }
        }
    }

    /**
     * Takes minutes and returns the number text and the unit text. Under 60 the number is whole
     * minutes, otherwise hours with one decimal: 45 gives "45" with the minute string, and 90
     * gives "1.5" with the hour string.
     */
    public final String[] formatDuration(float floor) {
        String[] splitText = new String[2];

        if (floor < 60) {
            splitText[0] = minuteFormat.format(floor);
            splitText[1] = InvidyoApplication.instance.getResources().getString(R.string.minute);
        } else {
            splitText[0] = hourFormat.format(floor / 60);
            splitText[1] = InvidyoApplication.instance.getResources().getString(R.string.hour);
        }
        return splitText;
    }

    /**
     * Picks the drawable for a grid block. A prep block only tells apart a cut top (pinned). An
     * in-progress block gets a day or night process drawable. Any other block gets a both-ends,
     * top or bottom clip shape, or the plain one, from its cut flags and its neighbours in
     * seenRecords. Each shape has a day and a night set and a mode-2 variant.
     */
    public final Drawable getRecordBackground(Session record, boolean isPrep, boolean inProgress, ArrayList<Session> seenRecords) {

        if (isPrep) {
            if (record.pinned) return getResources().getDrawable(R.drawable.sleep_table_prep_clip_top_bg);
            else return getResources().getDrawable(R.drawable.sleep_table_prep_bg);
        } else if (inProgress) {
            if (!record.isWithinDayHours(getNapStartHour(), getNapEndHour())) {
                return getResources().getDrawable(R.drawable.sleep_table_sleep_process_bg);
            }
            else return getResources().getDrawable(R.drawable.sleep_table_nap_process_bg);
        } else if (record.isWithinDayHours(getNapStartHour(), getNapEndHour())) {
            // Both-ends shape: cut at top and bottom, or cut at the bottom while hasDuration
            // holds, or touching both the previous and the next neighbour.
            if ((record.pinned && record.locked) ||
                    (record.hasDuration() && record.locked) ||
                    (record.isNextClose(seenRecords) && record.isPreviousClose(seenRecords)))
                return FlagUtils.matches(2, record.mode) ?
                        getResources().getDrawable(R.drawable.sleep_table_awake_in_bed_day_clip_both_bg) :
                        getResources().getDrawable(R.drawable.sleep_table_nap_clip_both_bg);
            else if ((record.pinned && !record.hasDuration()) ||
                    (record.isPreviousClose(seenRecords))) {
                return FlagUtils.matches(2, record.mode) ?
                        getResources().getDrawable(R.drawable.sleep_table_awake_in_bed_day_clip_top_bg) :
                        getResources().getDrawable(R.drawable.sleep_table_nap_clip_top_bg);
            } else if ((!record.locked && !record.isNextClose(seenRecords))) {
                if (record.hasDuration()) {
                    return FlagUtils.matches(2, record.mode) ?
                            getResources().getDrawable(R.drawable.sleep_table_awake_in_bed_day_clip_top_bg) :
                            getResources().getDrawable(R.drawable.sleep_table_nap_clip_top_bg);
                }
                return FlagUtils.matches(2, record.mode) ?
                        getResources().getDrawable(R.drawable.sleep_table_awake_in_bed_day_bg) :
                        getResources().getDrawable(R.drawable.sleep_table_nap_bg);
            }
            return FlagUtils.matches(2, record.mode) ?
                    getResources().getDrawable(R.drawable.sleep_table_awake_in_bed_day_clip_bottom_bg) :
                    getResources().getDrawable(R.drawable.sleep_table_nap_clip_bottom_bg);

        } else {
            // The night branch repeats the day branch check for check and differs only in the
            // night drawables.
            if ((record.pinned && record.locked) ||
                    (record.hasDuration() && record.locked) ||
                    (record.isNextClose(seenRecords) && record.isPreviousClose(seenRecords)))
                return FlagUtils.matches(2, record.mode) ?
                        getResources().getDrawable(R.drawable.sleep_table_awake_in_bed_night_clip_both_bg) :
                        getResources().getDrawable(R.drawable.sleep_table_sleep_clip_both_bg);
            else if ((record.pinned && !record.hasDuration()) ||
                    (record.isPreviousClose(seenRecords))) {
                return FlagUtils.matches(2, record.mode) ?
                        getResources().getDrawable(R.drawable.sleep_table_awake_in_bed_night_clip_top_bg) :
                        getResources().getDrawable(R.drawable.sleep_table_sleep_clip_top_bg);
            } else if ((!record.locked && !record.isNextClose(seenRecords))) {
                if (record.hasDuration()) {
                    return FlagUtils.matches(2, record.mode) ?
                            getResources().getDrawable(R.drawable.sleep_table_awake_in_bed_night_clip_top_bg) :
                            getResources().getDrawable(R.drawable.sleep_table_sleep_clip_top_bg);
                }
                return FlagUtils.matches(2, record.mode) ?
                        getResources().getDrawable(R.drawable.sleep_table_awake_in_bed_night_bg) :
                        getResources().getDrawable(R.drawable.sleep_table_sleep_bg);
            }
            return FlagUtils.matches(2, record.mode) ?
                    getResources().getDrawable(R.drawable.sleep_table_awake_in_bed_night_clip_bottom_bg) :
                    getResources().getDrawable(R.drawable.sleep_table_sleep_clip_bottom_bg);
        }
    }

    /**
     * Clears the session under edit and hides the panel. The panel found here is the same view
     * that editPanel refers to.
     */
    public final void hideEditPanel() {
        editingRecord = null;
        rootView.findViewById(R.id.sleep_log_edit_panel).setVisibility(View.GONE);
    }

    /**
     * Draws night and day-hour minutes as two bars per day, each 0.4 wide, with an optional
     * average line per series. The chart is then frozen against touch, zoom and highlight.
     */
    public final void setupGroupedChart(BarChart chart, ArrayList<BarEntry> firstEntries, ArrayList<BarEntry> secondEntries, Float nightAverage, Float napAverage) {
        // Clearing the chart and removing old limit lines keeps lines from a previous call from
        // piling up on this reused chart.
        chart.clear();

        chart.invalidate();
        chart.getAxisRight().removeAllLimitLines();

        Float barWidth = 0.4f;

        BarDataSet firstDataSet = new BarDataSet(firstEntries, "");
        BarDataSet secondDataSet = new BarDataSet(secondEntries, "");

        // The largest positive value over both series sets the axis top. noData stays true when
        // every bar is zero or negative.
        float maxEntry = 0;
        boolean noData = true;
        for (BarEntry record : firstEntries) {
            float value = record.getY();
            if (value > 0 && value > maxEntry) {
                maxEntry = value;
                noData = false;
            }
        }

        for (BarEntry record : secondEntries) {
            float value = record.getY();
            if (value > 0 && value > maxEntry) {
                maxEntry = value;
                noData = false;
            }
        }

        firstDataSet.setColor(getResources().getColor(R.color.sleep_night_average_color));
        secondDataSet.setColor(getResources().getColor(R.color.sleep_day_average_color));

        XAxis xAxisSettings = chart.getXAxis();
        xAxisSettings.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxisSettings.setDrawGridLines(false);
        xAxisSettings.setValueFormatter(new HourAxisFormatter());
        xAxisSettings.setTextColor(getResources().getColor(R.color.top_menu_gradient_1));
        // Days sit at x 0 to 6, and the half-unit margins keep the outer bar pairs inside the
        // plot.
        xAxisSettings.setAxisMinimum(-0.5f);
        xAxisSettings.setAxisMaximum(6.5f);

        chart.getAxisRight().setEnabled(true);
        chart.getAxisRight().setDrawZeroLine(true);
        chart.getAxisRight().setAxisMinimum(0f);
        chart.getAxisRight().setDrawTopYLabelEntry(true);
        chart.getAxisRight().setAxisLineColor(getResources().getColor(R.color.transparent));
        YAxis zeroLineAxis = chart.getAxisRight();
        zeroLineAxis.setGridLineWidth(1.5f);
        chart.getAxisRight().setGridColor(getResources().getColor(R.color.seperator_color_1));
        chart.getAxisRight().setTextColor(getResources().getColor(R.color.text_color_2));
        chart.getAxisLeft().setAxisMinimum(0f);

        // The axis top is 10% above the tallest bar, so 480 minutes gives 528. With no data a
        // fixed 1 keeps the axis range from being empty.
        if (noData) chart.getAxisRight().setAxisMaximum(1f);
        else chart.getAxisRight().setAxisMaximum(maxEntry / 10 + maxEntry);

        ChartAnimator animator = chart.getAnimator();
        ViewPortHandler viewPortHandler = chart.getViewPortHandler();
        // A plain bar renderer replaces whatever renderer the chart held before.
        chart.setRenderer(new BarChartRenderer(chart, animator, viewPortHandler));

        chart.getAxisRight().setValueFormatter(axisFormatter);
        YAxis granularityAxis = chart.getAxisRight();
        granularityAxis.setGranularity(1f);
        granularityAxis.setGranularityEnabled(true);
        chart.getAxisRight().setTextColor(getResources().getColor(R.color.Black));
        chart.getAxisRight().setMaxWidth(30f);
        chart.getAxisRight().setMinWidth(30f);

        // An average line is drawn only for a positive average. refreshAnalysis passes 0 when a
        // series had no days with data.
        if (nightAverage != null && nightAverage > 0) {
            LimitLine line = new LimitLine(nightAverage, getResources().getString(R.string.average_short));
            line.setLineColor(getResources().getColor(R.color.sleep_night_average_color));
            line.setTextColor(getResources().getColor(R.color.sleep_night_average_color));
            line.setLineWidth(1.5f);
            chart.getAxisRight().addLimitLine(line);
        }

        if (napAverage != null && napAverage > 0) {
            LimitLine line = new LimitLine(napAverage, getResources().getString(R.string.average_short));
            line.setLineColor(getResources().getColor(R.color.sleep_day_average_color));
            line.setTextColor(getResources().getColor(R.color.sleep_day_average_color));
            line.setLineWidth(1.5f);
            chart.getAxisRight().addLimitLine(line);
        }

        chart.getAxisRight().setDrawLimitLinesBehindData(true);
        chart.getAxisLeft().setEnabled(false);
        chart.setDescription(null);
        chart.getLegend().setEnabled(false);

        BarData data = new BarData(firstDataSet, secondDataSet);
        data.setBarWidth(barWidth);
        data.setValueFormatter(chartValueListener);
        data.setValueTextSize(10f);
        data.setHighlightEnabled(false);
        chart.setData(data);
        // These two checks repeat the chart library's own grouping preconditions. The data set
        // just above has two sets, so both pass.
        if (chart.getBarData() == null) {
            throw new RuntimeException("You need to set data for the chart before grouping bars.");
        }
        BarData barData = chart.getBarData();
        if (barData.getDataSets().size() <= 1) {
            throw new RuntimeException("BarData needs to hold at least 2 BarDataSets to allow grouping.");
        }

        // Finds the set with the most entries, so the loop below visits every day index.
        IBarDataSet maxEntryBarDataSet = null;
        List dataSets = barData.getDataSets();
        if (dataSets != null && !dataSets.isEmpty()) {
            maxEntryBarDataSet = (IBarDataSet) barData.getDataSets().get(0);
            for (IBarDataSet dataSet : barData.getDataSets()) {
                if (dataSet.getEntryCount() > maxEntryBarDataSet.getEntryCount()) {
                    maxEntryBarDataSet = dataSet;
                }
            }
        }

        // Bars are grouped by hand. groupWidth is half a bar (0.2), and interval is 0.4 × 2 + 0.2
        // = 1.0 per day. Day 0: right -0.5, start -0.4, night bar at -0.2, start 0.0, day bar at
        // 0.2, end 0.5. Day 1 then places bars at 0.8 and 1.2, so day j has bars at j - 0.2 and j
        // + 0.2.
        int entryCount = maxEntryBarDataSet.getEntryCount();
        float groupWidth = barData.getBarWidth() / 2.0F;
        float groupCount = barData.getDataSets().size();
        float interval = (barData.getBarWidth() + 0.0F) * groupCount + 0.2F;

        float right = -0.5f;

        for (int j = 0; j < entryCount; j++) {
            float start = right + 0.1F;
            Iterator setIterator = barData.getDataSets().iterator();

            while (setIterator.hasNext()) {
                IBarDataSet set = (IBarDataSet) setIterator.next();
                float x = start + 0.0F + groupWidth;
                // A shorter set leaves its slot empty for that day and still moves start along.
                if (j < set.getEntryCount()) {
                    Entry entry = (BarEntry) set.getEntryForIndex(j);
                    if (entry != null) {
                        entry.setX(x);
                    }
                }
                start = x + groupWidth + 0.0F;
            }

            float end = start + 0.1F;
            // Each group end is set to exactly one interval after the previous one, which absorbs
            // float drift so the groups stay one unit apart.
            float diff = interval - (end - right);
            if (diff > 0.0F || diff < 0.0F) {
                end += diff;
            }

            right = end;
        }

        // Entry x values were changed in place, so the data and the chart must be told before the
        // next draw.
        barData.notifyDataChanged();
        chart.notifyDataSetChanged();

        chart.setScaleEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.setHighlightFullBarEnabled(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setHighlightPerTapEnabled(false);

        chart.invalidate();

        // The chart is display only: scaling, zoom, highlight and touch are all turned off.
        chart.setEnabled(false);
        chart.setTouchEnabled(false);
        chart.invalidate();
    }

    /**
     * Draws one stacked bar per day, night below and day hours above, with a bubble at each bar's
     * top that carries the total as its label. It returns at once when the fragment is not
     * attached, because getResources throws then.
     */
    public final void setupStackedChart(InvidyoCombinedChart chart, ArrayList<BarEntry> firstEntries) {
        if (!isAdded()) return;

        chart.clear();

        chart.invalidate();
        chart.getAxisRight().removeAllLimitLines();

        // The custom combined renderer is set before the data, so bars and bubbles are drawn by
        // it.
        chart.setRenderer(new InvidyoCombinedChartRenderer(chart, chart.getAnimator(), chart.getViewPortHandler()));

        Float barWidth = 0.6f;

        BarDataSet firstDataSet = new BarDataSet(firstEntries, "");

        ArrayList<Integer> borderColors = new ArrayList<>();
        ArrayList<Integer> valueColors = new ArrayList<>();
        ArrayList<BubbleEntry> lineEntries = new ArrayList<>();

        boolean noData = true;
        float maxValue = 0;

        for (BarEntry record : firstEntries) {
            // getPositiveSum adds the night and day-hour minutes of the bar. The bubble sits at
            // that total, so its label appears above the stack.
            float value = record.getPositiveSum();
            if (value > 0 && value > maxValue) {
                maxValue = value;
                noData = false;
            }

            lineEntries.add(new BubbleEntry(record.getX(), value, barWidth));

            // refreshAnalysis calls this only in stacked mode, where every entry has the two-value
            // array [night, day], so index 1 exists.
            float[] values = record.getYVals();
            // Bubble and label colors: any day-hour minutes pick the day palette, otherwise any
            // night minutes pick the night palette, otherwise transparent, so empty days show no
            // label.
            if (values[1] > 0) {
                borderColors.add(getResources().getColor(R.color.sleep_day_average_color_dark));
                valueColors.add(getResources().getColor(R.color.sleep_nap_box_text_color));
            } else if (values[0] > 0) {
                borderColors.add(getResources().getColor(R.color.sleep_night_average_color_dark));
                valueColors.add(getResources().getColor(R.color.text_on_picture));
            } else {
                borderColors.add(getResources().getColor(R.color.transparent));
                valueColors.add(getResources().getColor(R.color.transparent));
            }
        }

        BubbleDataSet stackedData = new BubbleDataSet(lineEntries, "");

        // Stack colors by index: night first and day second, in the same order as the arrays built
        // in refreshAnalysis.
        int[] colors = new int[2];
        colors[0] = getResources().getColor(R.color.sleep_night_average_color);
        colors[1] = getResources().getColor(R.color.sleep_day_average_color);

        ArrayList<Integer> colorsList = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            colorsList.add(colors[i]);
        }
        firstDataSet.setColors(colorsList);
        firstDataSet.setValueTextColor(getResources().getColor(R.color.Black));

        XAxis xAxisSettings = chart.getXAxis();
        xAxisSettings.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxisSettings.setDrawGridLines(false);
        xAxisSettings.setValueFormatter(new HourAxisFormatter());
        xAxisSettings.setTextColor(getResources().getColor(R.color.top_menu_gradient_1));
        xAxisSettings.setAxisMinimum(-0.5f);
        xAxisSettings.setAxisMaximum(6.5f);

        chart.getAxisRight().setEnabled(true);
        chart.getAxisRight().setDrawZeroLine(true);
        chart.getAxisRight().setDrawTopYLabelEntry(true);
        chart.getAxisRight().setAxisLineColor(getResources().getColor(R.color.transparent));
        YAxis zeroLineAxis = chart.getAxisRight();
        zeroLineAxis.setGridLineWidth(1.5f);
        chart.getAxisRight().setGridColor(getResources().getColor(R.color.seperator_color_1));
        chart.getAxisRight().setTextColor(getResources().getColor(R.color.text_color_2));

        chart.getAxisRight().setAxisMinimum(0f);
        chart.getAxisLeft().setAxisMinimum(0f);

        // Same axis rule as the grouped chart: 10% headroom above the tallest total, or a fixed 1
        // when every day is empty.
        if (noData) {
            chart.getAxisRight().setAxisMaximum(1f);
        } else {
            chart.getAxisRight().setAxisMaximum(maxValue / 10 + maxValue);
        }

        chart.getAxisRight().setValueFormatter(axisFormatter);
        YAxis granularityAxis = chart.getAxisRight();
        granularityAxis.setGranularity(1f);
        granularityAxis.setGranularityEnabled(true);
        chart.getAxisRight().setTextColor(getResources().getColor(R.color.Black));
        chart.getAxisRight().setMaxWidth(30f);
        chart.getAxisRight().setMinWidth(30f);

        chart.getAxisRight().setDrawLimitLinesBehindData(true);

        chart.getAxisLeft().setEnabled(false);
        chart.setDescription(null);
        chart.getLegend().setEnabled(false);

        // Both layers go into one CombinedData, bar data first and bubbles second, and the data is
        // notified after each is added.
        CombinedData data = new CombinedData();

        BarData barDataSet = new BarData(firstDataSet);
        barDataSet.setBarWidth(barWidth);
        barDataSet.setValueFormatter(chartValueListener);
        barDataSet.setValueTextSize(10f);
        barDataSet.setHighlightEnabled(false);
        data.setData(barDataSet);
        data.notifyDataChanged();

        BubbleData barLineData = new BubbleData(stackedData);
        // With normalize off, the 0.6 given as bubble size is used as is rather than relative to
        // the largest bubble.
        stackedData.setNormalizeSizeEnabled(false);
        stackedData.setValueTextColors(valueColors);
        stackedData.setColors(borderColors);
        stackedData.notifyDataSetChanged();

        barLineData.setValueFormatter(chartValueListener);

        data.setData(barLineData);
        data.notifyDataChanged();

        chart.setData(data);

        chart.setScaleEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.setHighlightFullBarEnabled(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setHighlightPerTapEnabled(false);

        chart.invalidate();

        chart.setEnabled(false);
        chart.setTouchEnabled(false);
        chart.invalidate();
    }

    /**
     * Rebuilds the 24-hour grid from dayColumns: an hour label column, an icon column, and for
     * each day a header, day and night backgrounds, lines every two hours, and one block per prep
     * and sleep part. All old child views are removed first, so every call redraws from scratch.
     */
    public final void drawHourTable() throws LoadException {
        RelativeLayout sleepTableHour = (RelativeLayout) rootView.findViewById(R.id.sleep_table_col_hours);
        RelativeLayout iconCol = (RelativeLayout) rootView.findViewById(R.id.sleep_table_col_hours_icon);
        LinearLayout weekTableLayout = (LinearLayout) rootView.findViewById(R.id.sleep_periods_table);

        sleepTableHour.removeAllViews();
        iconCol.removeAllViews();
        RelativeLayout weekCol0 = (RelativeLayout) weekTableLayout.findViewById(R.id.sleep_table_col_0);
        RelativeLayout weekCol1 = (RelativeLayout) weekTableLayout.findViewById(R.id.sleep_table_col_1);
        RelativeLayout weekCol2 = (RelativeLayout) weekTableLayout.findViewById(R.id.sleep_table_col_2);
        RelativeLayout weekCol3 = (RelativeLayout) weekTableLayout.findViewById(R.id.sleep_table_col_3);
        RelativeLayout weekCol4 = (RelativeLayout) weekTableLayout.findViewById(R.id.sleep_table_col_4);
        RelativeLayout weekCol5 = (RelativeLayout) weekTableLayout.findViewById(R.id.sleep_table_col_5);
        RelativeLayout weekCol6 = (RelativeLayout) weekTableLayout.findViewById(R.id.sleep_table_col_6);
        weekCol0.removeAllViews();
        weekCol1.removeAllViews();
        weekCol2.removeAllViews();
        weekCol3.removeAllViews();
        weekCol4.removeAllViews();
        weekCol5.removeAllViews();
        weekCol6.removeAllViews();
        float minuteCoefficient;
        try {
            weekTableLayout.setMinimumHeight(getInvidyoActivity().getScreenHeight() / 2);
            sleepTableHour.setMinimumHeight(getInvidyoActivity().getScreenHeight() / 2);

            // The grid height for the full day is screenHeight × 24 / 50 pixels. A 2000 px screen
            // gives 960 px, so minuteCoefficient is 960 / 1440 ≈ 0.667 px per minute and one hour
            // is 40 px.
            int minimumHeight = getWatchCameraActivity().getScreenHeight() * hoursInDay / 50;

            minuteCoefficient = (float) minimumHeight / (24 * 60);
            // Thirteen labels two hours apart run from the start hour round to the same hour. With
            // napStartHour 8 they read 08:00, 10:00 and so on up to 06:00 and 08:00.
            for (int i = 0; i < 13; i++) {
                TextView text = new TextView(getInvidyoActivity());
                int hour = (i * 2 + getNapStartHour()) % 24;
                // A leading zero makes one-digit hours read 08:00. On 12-hour clocks hour 0 shows
                // 12 AM, 12 shows 12 PM and 13 shows 1 PM.
                String hourString = (hour <= 9 ? "0" : "") + hour + ":00";

                if (!DateFormat.is24HourFormat(InvidyoApplication.instance)) {
                    hourString = hour == 0 ? "12 AM" : hour < 12 ? hour + " AM" : hour == 12 ? "12 PM" : hour - 12 + " PM";
                }
                text.setText(hourString);
                text.setMaxLines(1);
                RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Label i is placed minimumHeight / 12 × i down, by integer division, plus half an
                // hour of pixels. With 960 px this is 80 × i + 20.
                parameters.setMargins(0, minimumHeight / 12 * i + (int) (minuteCoefficient * 30.0F), 0, 0);
                text.setGravity(Gravity.CENTER);
                text.setLayoutParams(parameters);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                text.setTextColor(getResources().getColor(R.color.text_color_2));
                text.setTypeface(ResourcesCompat.getFont(InvidyoApplication.instance, R.font.figtree_semi_bold));
                // The first label, the day start, uses the day color, and the label at the nap end
                // hour uses the night color.
                if (i == 0) {
                    text.setTextColor(getResources().getColor(R.color.sleep_day_average_color));
                }
                if (hour == getNapEndHour()) {
                    text.setTextColor(getResources().getColor(R.color.sleep_night_average_color));
                }
                sleepTableHour.addView(text);
            }

            // i runs from 0 to 24 over every hour. The sun goes at the day start and the moon at
            // the nap end hour, each 4 px below that hour's offset.
            for (int i = 0; i < 25; i++) {
                int hour = (getNapStartHour() + i) % 24;
                if (i == 0) {
                    ImageView icon = new ImageView(getInvidyoActivity());
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_sun_2));
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.sleep_table_icon_size),
                            getResources().getDimensionPixelSize(R.dimen.sleep_table_icon_size));
                    lp.setMargins(0, minimumHeight / 24 * i + (int) (minuteCoefficient * 30.0F) + 4, 0, 0);
                    icon.setLayoutParams(lp);
                    iconCol.addView(icon);
                } else if (hour == getNapEndHour()) {
                    ImageView icon = new ImageView(getInvidyoActivity());
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_moon_2));
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.sleep_table_icon_size),
                            getResources().getDimensionPixelSize(R.dimen.sleep_table_icon_size));
                    lp.setMargins(0, minimumHeight / 24 * i + (int) (minuteCoefficient * 30.0F) + 4, 0, 0);
                    icon.setLayoutParams(lp);
                    iconCol.addView(icon);
                }
            }

        } catch (LoadException e) {
            return;
        }

        try {
            for (Segment stat : dayColumns) {

                RelativeLayout periodCol;
                // indexOf maps the segment to its column view. Only positions 0 to 6 have one; any
                // other segment is skipped.
                switch (dayColumns.indexOf(stat)) {
                    case 0:
                        periodCol = weekCol0;
                        break;
                    case 1:
                        periodCol = weekCol1;
                        break;
                    case 2:
                        periodCol = weekCol2;
                        break;
                    case 3:
                        periodCol = weekCol3;
                        break;
                    case 4:
                        periodCol = weekCol4;
                        break;
                    case 5:
                        periodCol = weekCol5;
                        break;
                    case 6:
                        periodCol = weekCol6;
                        break;
                    default:
                        periodCol = null;
                }
                if (periodCol == null) continue;
                periodCol.setOnTouchListener(new TouchPositionListener(this));
                periodCol.setOnClickListener(new TimelineClickListener(this, stat));

                // The header row takes one hour's height, so every block below it is moved down by
                // headerHeight.
                float hourHeight = 60 * minuteCoefficient;
                int headerHeight = (int) hourHeight;

                RelativeLayout nightTableBackground = new RelativeLayout(getInvidyoActivity());
                RelativeLayout.LayoutParams backgroundLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // Side margins of width / 24 leave a gap between columns. The blocks use the same
                // margins to line up with the backgrounds.
                backgroundLp.setMargins(periodCol.getWidth() / hoursInDay, headerHeight, periodCol.getWidth() / hoursInDay, 0);
                nightTableBackground.setGravity(Gravity.CENTER);
                nightTableBackground.setLayoutParams(backgroundLp);
                nightTableBackground.setBackgroundColor(getResources().getColor(R.color.sleep_night_table_background_color));
                periodCol.addView(nightTableBackground);

                RelativeLayout dayTableBackground = new RelativeLayout(getInvidyoActivity());
                // The day background starts at the top because the grid begins at the nap start
                // hour. Its height is (end - start) hours, so 8 to 18 gives 10 × 40 = 400 px on
                // the example screen.
                RelativeLayout.LayoutParams backgroundLpDay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) ((getNapEndHour() - getNapStartHour()) * hourHeight));
                backgroundLpDay.setMargins(periodCol.getWidth() / hoursInDay, headerHeight, periodCol.getWidth() / hoursInDay, 0);
                dayTableBackground.setGravity(Gravity.CENTER);
                dayTableBackground.setLayoutParams(backgroundLpDay);
                dayTableBackground.setBackgroundColor(getResources().getColor(R.color.sleep_day_table_background_color));
                periodCol.addView(dayTableBackground);

                // i 0 draws the header with the weekday of the column's start. i 1 to 11 draw a
                // one-dp line every two hours below the header.
                for (int i = 0; i < 12; i++) {
                    if (i == 0) {
                        TextView separator = new TextView(getInvidyoActivity());
                        separator.setBackgroundColor(getResources().getColor(R.color.White));
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        separator.setLayoutParams(lp);
                        separator.setGravity(Gravity.CENTER);
                        separator.setText(BaseActivity.dayWeekdayFormat.format(stat.startId));
                        separator.setTextSize(10);
                        separator.setTextColor(getResources().getColor(R.color.text_color_2));
                        separator.setTypeface(ResourcesCompat.getFont(InvidyoApplication.instance, R.font.figtree_semi_bold));
                        periodCol.addView(separator);

                    } else {
                        RelativeLayout solidHourSeperator = (RelativeLayout) getLayoutInflater().inflate(R.layout.solid_line_layout, null);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.one_dp));
                        lp.setMargins(0, (int) (2.0F * hourHeight * i) + headerHeight, 0, 0);
                        solidHourSeperator.setLayoutParams(lp);
                        periodCol.addView(solidHourSeperator);
                    }
                }

                // Walks the cut sessions from the end of their sorted order, so they are added,
                // and drawn, in reverse of that order. Later children of a RelativeLayout paint
                // over earlier ones.
                ListIterator<Session> li = stat.labels.listIterator(stat.labels.size());

                while (li.hasPrevious()) {
                    Session rec = li.previous();
                    // Prep part: height from getDurationMinutes, top from the offset of the
                    // resolved start in the grid day.
                    if (rec.getDurationMinutes() != null && rec.getDurationMinutes() > 0) {
                        RelativeLayout prepRelativeLayout = new RelativeLayout(getInvidyoActivity());
                        RelativeLayout.LayoutParams prepParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // 30 minutes at 0.667 px per minute gives a 20 px block; the int cast
                        // truncates the fraction.
                        prepParams.height = (int) (rec.getDurationMinutes() * minuteCoefficient);
                        long startTime = rec.resolveStart();

                        int scrollAreaHeightStart = (int) (millisFromStartHour(getNapStartHour(), startTime) / 60000.0F * minuteCoefficient);
                        prepParams.setMargins(periodCol.getWidth() / hoursInDay, scrollAreaHeightStart + headerHeight, periodCol.getWidth() / hoursInDay, 0);
                        prepRelativeLayout.setLayoutParams(prepParams);
                        prepRelativeLayout.setBackground(getRecordBackground(rec, true, false, stat.labels));
                        // Blocks start flattened and are grown by showRecordViews once the whole
                        // grid is built.
                        prepRelativeLayout.setScaleY(0f);
                        // Force dark exists from API 29. Turning it off keeps the block drawables
                        // in their own colors under a dark theme.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            prepRelativeLayout.setForceDarkAllowed(false);
                        }
                        prepRelativeLayout.setOnClickListener(new ScrollToLogListener(this, rec));
                        periodCol.addView(prepRelativeLayout);
                        rec.primaryLayout = prepRelativeLayout;
                    }

                    // Sleep part: it starts at the end time and takes its height from
                    // getClampedDuration.
                    if (rec.getClampedDuration() != null && rec.getClampedDuration() > 0) {

                        RelativeLayout sleepRelativeLayout = new RelativeLayout(getInvidyoActivity());
                        RelativeLayout.LayoutParams sleepParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        sleepParams.height = (int) (rec.getClampedDuration() * minuteCoefficient);

                        long endTime = rec.getEndTime();

                        int scrollAreaHeightStart = (int) (millisFromStartHour(getNapStartHour(), endTime) / 60000.0F * minuteCoefficient);
                        sleepParams.setMargins(periodCol.getWidth() / hoursInDay, headerHeight + scrollAreaHeightStart, periodCol.getWidth() / hoursInDay, 0);
                        // Keep the block inside the 24 hour table.
                        if (sleepParams.height + scrollAreaHeightStart > 1440 * minuteCoefficient) {
                            // A block starting at 07:00 with nap start 8 is 1380 minutes down, or
                            // 920 px. 180 minutes (120 px) would reach 1040, so its height becomes
                            // 960 - 920 = 40.
                            sleepParams.height = (int) ((1440 * minuteCoefficient) - scrollAreaHeightStart);
                        }

                        sleepRelativeLayout.setScaleY(0f);
                        sleepRelativeLayout.setLayoutParams(sleepParams);

                        // Mode flag 3 selects the process drawable, an hourglass animation in the
                        // day or night version, and the in-progress click listener instead of the
                        // scroll-to-log tap.
                        sleepRelativeLayout.setBackground(getRecordBackground(rec, false, FlagUtils.matches(rec.mode, 3), stat.labels));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            sleepRelativeLayout.setForceDarkAllowed(false);
                        }

                        if (!FlagUtils.matches(rec.mode, 3)) {
                            sleepRelativeLayout.setOnClickListener(new ScrollToLogByDayListener(this, rec));
                        } else {
                            if (rec.isWithinDayHours(getNapStartHour(), getNapEndHour())) {
                                sleepRelativeLayout.addView((ConstraintLayout) getLayoutInflater().inflate(R.layout.hourglass_nap_animation_layout, sleepRelativeLayout, false));
                            } else {
                                sleepRelativeLayout.addView((ConstraintLayout) getLayoutInflater().inflate(R.layout.hourglass_animation_layout, sleepRelativeLayout, false));
                            }
                            sleepRelativeLayout.setClickable(true);
                            sleepRelativeLayout.setOnClickListener(new AnalysisInProgressClickListener(this));
                        }
                        periodCol.addView(sleepRelativeLayout);
                        // Stored on the cut copy so showRecordViews can animate it. The copies are
                        // rebuilt by every refresh.
                        rec.secondaryLayout = sleepRelativeLayout;
                    }
                }
            }
            // The animation starts only after every column is built.
            showRecordViews();
        } catch (LoadException e) {
        }
    }

    /**
     * Recomputes everything from records: it filters to the window, builds dayStats and
     * dayColumns, fills the averages and yesterday figures, draws a chart, rebuilds the log list
     * and then the grid. It returns early unless the fragment is attached and visible.
     */
    public final void refreshAnalysis() {

        if (!isAdded() || !isVisible()) return;

        // The window ends tomorrow at the nap start hour, moved back dayOffset days, and starts
        // eight days earlier. With nap start 8 and offset 0 it runs from 08:00 seven days ago to
        // 08:00 tomorrow.
        DateTime finishDay = DateTime.now().withHourOfDay(getNapStartHour()).withMinuteOfHour(0)
                .withSecondOfMinute(0).withMillisOfSecond(0).plusDays(1).minusDays(dayOffset);
        DateTime startDay = finishDay.minusDays(8);

        filteredRecords.clear();
        dayStats.clear();
        dayColumns.clear();

        // A session is kept when its resolved start or its finish lies in the window, both ends
        // inclusive.
        for (Session rec : records) {
            if (isBetween(startDay.getMillis(), finishDay.getMillis(), rec.resolveStart()) ||
                    isBetween(startDay.getMillis(), finishDay.getMillis(), rec.getFinishTime())) {
                filteredRecords.add(rec);
            }
        }

        // Day i starts at the window start plus extra + i days. extra is 0 before the nap start
        // hour and 1 after it, so with offset 0 the newest day, i 6, holds the present moment: at
        // 10:00 it starts today at 08:00, and at 05:00 it starts yesterday at 08:00.
        for (int i = 0; i < 7; i++) {
            Segment stat = new Segment();
            // ratio is also the bar's x position, 0 to 6.
            stat.ratio = (float) i;
            int extra = new DateTime().getHourOfDay() < getNapStartHour() ? 0 : 1;
            stat.startId = startDay.plusDays(extra + i).getMillis();

            for (Session rec : filteredRecords) {
                if (rec.getFinishTime() == null) continue;

                long start = rec.resolveStart();
                long end = stat.startId;
                DateTime finish = new DateTime(end).plusDays(1);

                // Each session belongs to the one day whose window holds its resolved start, start
                // inclusive and end exclusive. It is counted once, however long it runs.
                if (start >= end && start < finish.getMillis()) {
                    stat.points.add(rec);
                    // Sessions with mode flag 3 or 2 go into points but add nothing to the totals.
                    // offsetY collects day-hour minutes and offsetX night minutes.
                    if (!FlagUtils.matches(rec.getMode(), 3) && !FlagUtils.matches(rec.getMode(), 2)) {
                        if (rec.getClampedDuration() != null) {
                            if (rec.isWithinDayHours(getNapStartHour(), getNapEndHour())) {
                                stat.offsetY += rec.getClampedDuration();
                            } else {
                                stat.offsetX += rec.getClampedDuration();
                            }
                        }

                        Float floatTotalSleep = 0f;

                        if (rec.getDurationMinutes() != null) {
                            floatTotalSleep += rec.getDurationMinutes();
                        }

                        stat.labels.add(rec);
                    }
                }
            }

            dayStats.add(stat);
        }

        // A second pass builds the grid columns from copies cut to each day, so a session that
        // crosses the day boundary shows in both columns. Every cut copy goes into labels, but
        // only those without flags 3 and 2 add to the totals.
        for (int i = 0; i < 7; i++) {
            Segment cs = new Segment();
            int extra = new DateTime().getHourOfDay() < getNapStartHour() ? 0 : 1;
            cs.startId = startDay.plusDays(extra + i).getMillis();

            for (Session rec : filteredRecords) {
                Session record = clipRecordToDay(cs.startId, rec);
                if (record == null) continue;

                if (!FlagUtils.matches(record.getMode(), 3) && !FlagUtils.matches(record.getMode(), 2)) {
                    if (record.getClampedDuration() != null) {
                        if (record.cachedInRange) {
                            cs.offsetY += record.getClampedDuration();
                        } else {
                            cs.offsetX += record.getClampedDuration();
                        }
                    }

                    Float floatTotalSleep = 0f;

                    if (record.getDurationMinutes() != null) {
                        floatTotalSleep += record.getDurationMinutes();
                    }
                }

                cs.labels.add(record);
            }

            // Sorted with the descending comparator; drawHourTable walks this list from its end.
            Collections.sort(cs.labels, new DescendingSleepComparator());

            dayColumns.add(cs);
        }

        // Totals and day counts for the averages. The last* values collect only the day before the
        // newest one and are shown as yesterday.
        Float napTotal = 0f, nightTotal = 0f, napAwakeTotal = 0f, nightAwakeTotal = 0f, sleepTotal = 0f;
        Float lastNap = 0f, lastNight = 0f, lastNapAwake = 0f, lastNightAwake = 0f;
        int nightDays = 0, napAwakeDays = 0, napDays = 0, nightAwakeDays = 0, sleepDays = 0;

        for (Segment stat : dayStats) {

            // With offset 0 the newest day is still running, so it is left out of every average
            // and count.
            if (dayOffset == 0 && dayStats.indexOf(stat) == 6) continue;

            boolean hasNap = false, hasNight = false, hasNapAwake = false, hasNightAwake = false;
            for (Session rec : (ArrayList<Session>) stat.points) {
                // The day before today when the current week is shown.
                boolean lastDay = dayOffset == 0 && dayStats.indexOf(stat) == 5;

                // Mode 3 sessions are skipped. For both day hours and night, a mode-2 session adds
                // its clamped minutes to the awake total. Any other session adds its
                // getDurationMinutes to awake and its clamped minutes to sleep.
                if (!FlagUtils.matches(rec.getMode(), 3)) {

                    if (rec.isWithinDayHours(getNapStartHour(), getNapEndHour())) {
                        if (FlagUtils.matches(rec.getMode(), 2)) {
                            napAwakeTotal += rec.getClampedDuration();
                            if (lastDay) lastNapAwake += rec.getClampedDuration();
                            hasNapAwake = true;
                        } else {
                            if (rec.getDurationMinutes() > 0) {
                                napAwakeTotal += rec.getDurationMinutes();
                                if (lastDay) lastNapAwake += rec.getDurationMinutes();
                                hasNapAwake = true;
                            }

                            if (rec.getClampedDuration() > 0) {
                                napTotal += rec.getClampedDuration();
                                sleepTotal += rec.getClampedDuration();
                                if (lastDay) lastNap += rec.getClampedDuration();
                                hasNap = true;
                            }
                        }

                    } else {
                        if (FlagUtils.matches(rec.getMode(), 2)) {
                            nightAwakeTotal += rec.getClampedDuration();
                            if (lastDay) {
                                lastNightAwake += rec.getClampedDuration();
                            }
                            hasNightAwake = true;

                        } else {
                            if (rec.getDurationMinutes() > 0) {
                                nightAwakeTotal += rec.getDurationMinutes();
                                if (lastDay) {
                                    lastNightAwake += rec.getDurationMinutes();
                                }
                                hasNightAwake = true;
                            }
                            if (rec.getClampedDuration() > 0) {
                                nightTotal += rec.getClampedDuration();
                                sleepTotal += rec.getClampedDuration();
                                if (lastDay) {
                                    lastNight += rec.getClampedDuration();
                                }
                                hasNight = true;
                            }
                        }
                    }
                }
            }

            // A day counts toward an average only if it had that kind of time, so averages divide
            // by days with data, not by seven. Naps of 60 and 30 minutes on one day and 90 on
            // another give 180 / 2 = 90, shown as 1.5 hours.
            if (hasNap) napDays++;

            if (hasNight) nightDays++;

            if (hasNap || hasNight) sleepDays++;

            if (hasNapAwake) napAwakeDays++;
            if (hasNightAwake) nightAwakeDays++;
        }

        // A value that formats to "0" shows a dash with no unit, the same as no data.
        if (napDays > 0) {
            String[] split = formatDuration(napTotal / napDays);
            if (split[0].equals("0")) {
                ((TextView) rootView.findViewById(R.id.avg_nap_text)).setText("-");
                ((TextView) rootView.findViewById(R.id.avg_nap_unit)).setText("");
            } else {
                ((TextView) rootView.findViewById(R.id.avg_nap_text)).setText(split[0]);
                ((TextView) rootView.findViewById(R.id.avg_nap_unit)).setText(split[1]);
            }
        } else {
            ((TextView) rootView.findViewById(R.id.avg_nap_text)).setText("-");
            ((TextView) rootView.findViewById(R.id.avg_nap_unit)).setText("");
        }

        if (napAwakeDays > 0) {
            String[] split = formatDuration(napAwakeTotal / napAwakeDays);
            if (split[0].equals("0")) {
                ((TextView) rootView.findViewById(R.id.avg_nap_awake_text)).setText("-");
                ((TextView) rootView.findViewById(R.id.avg_nap_awake_unit)).setText("");
            } else {
                ((TextView) rootView.findViewById(R.id.avg_nap_awake_text)).setText(split[0]);
                ((TextView) rootView.findViewById(R.id.avg_nap_awake_unit)).setText(split[1]);
            }
        } else {
            ((TextView) rootView.findViewById(R.id.avg_nap_awake_text)).setText("-");
            ((TextView) rootView.findViewById(R.id.avg_nap_awake_unit)).setText("");
        }

        if (nightDays > 0) {
            String[] split = formatDuration(nightTotal / nightDays);
            if (split[0].equals("0")) {
                ((TextView) rootView.findViewById(R.id.avg_sleep_text)).setText("-");
                ((TextView) rootView.findViewById(R.id.avg_sleep_unit)).setText("");
            } else {
                ((TextView) rootView.findViewById(R.id.avg_sleep_text)).setText(split[0]);
                ((TextView) rootView.findViewById(R.id.avg_sleep_unit)).setText(split[1]);
            }
        } else {
            ((TextView) rootView.findViewById(R.id.avg_sleep_text)).setText("-");
            ((TextView) rootView.findViewById(R.id.avg_sleep_unit)).setText("");
        }

        if (nightAwakeDays > 0) {
            String[] split = formatDuration(nightAwakeTotal / nightAwakeDays);
            if (split[0].equals("0")) {
                ((TextView) rootView.findViewById(R.id.avg_sleep_awake_text)).setText("-");
                ((TextView) rootView.findViewById(R.id.avg_sleep_awake_unit)).setText("");
            } else {
                ((TextView) rootView.findViewById(R.id.avg_sleep_awake_text)).setText(split[0]);
                ((TextView) rootView.findViewById(R.id.avg_sleep_awake_unit)).setText(split[1]);
            }
        } else {
            ((TextView) rootView.findViewById(R.id.avg_sleep_awake_text)).setText("-");
            ((TextView) rootView.findViewById(R.id.avg_sleep_awake_unit)).setText("");
        }

        // Set when any of the four yesterday values is positive. The yesterday block is then shown
        // and the moon and sun icons by the averages are hidden.
        boolean yesterdayCalculated = false;

        if (lastNap > 0) {
            String[] split = formatDuration(lastNap);
            if (split[0].equals("0")) {
                ((TextView) rootView.findViewById(R.id.yesterday_nap_text)).setText("-");
                ((TextView) rootView.findViewById(R.id.yesterday_nap_unit)).setText("");
            } else {
                ((TextView) rootView.findViewById(R.id.yesterday_nap_text)).setText(split[0]);
                ((TextView) rootView.findViewById(R.id.yesterday_nap_unit)).setText(split[1]);
            }
            yesterdayCalculated = true;
        } else {
            ((TextView) rootView.findViewById(R.id.yesterday_nap_text)).setText("-");
            ((TextView) rootView.findViewById(R.id.yesterday_nap_unit)).setText("");
        }

        if (lastNapAwake > 0) {
            String[] split = formatDuration(lastNapAwake);
            if (split[0].equals("0")) {
                ((TextView) rootView.findViewById(R.id.yesterday_nap_awake_text)).setText("-");
                ((TextView) rootView.findViewById(R.id.yesterday_nap_awake_unit)).setText("");
            } else {
                ((TextView) rootView.findViewById(R.id.yesterday_nap_awake_text)).setText(split[0]);
                ((TextView) rootView.findViewById(R.id.yesterday_nap_awake_unit)).setText(split[1]);
            }
            yesterdayCalculated = true;
        } else {
            ((TextView) rootView.findViewById(R.id.yesterday_nap_awake_text)).setText("-");
            ((TextView) rootView.findViewById(R.id.yesterday_nap_awake_unit)).setText("");
        }

        if (lastNight > 0) {
            String[] split = formatDuration(lastNight);
            if (split[0].equals("0")) {
                ((TextView) rootView.findViewById(R.id.yesterday_sleep_text)).setText("-");
                ((TextView) rootView.findViewById(R.id.yesterday_sleep_unit)).setText("");
            } else {
                ((TextView) rootView.findViewById(R.id.yesterday_sleep_text)).setText(split[0]);
                ((TextView) rootView.findViewById(R.id.yesterday_sleep_unit)).setText(split[1]);
            }
            yesterdayCalculated = true;
        } else {
            ((TextView) rootView.findViewById(R.id.yesterday_sleep_text)).setText("-");
            ((TextView) rootView.findViewById(R.id.yesterday_sleep_unit)).setText("");
        }

        if (lastNightAwake > 0) {
            String[] split = formatDuration(lastNightAwake);
            if (split[0].equals("0")) {
                ((TextView) rootView.findViewById(R.id.yesterday_sleep_awake_text)).setText("-");
                ((TextView) rootView.findViewById(R.id.yesterday_sleep_awake_unit)).setText("");
            } else {
                ((TextView) rootView.findViewById(R.id.yesterday_sleep_awake_text)).setText(split[0]);
                ((TextView) rootView.findViewById(R.id.yesterday_sleep_awake_unit)).setText(split[1]);
            }
            yesterdayCalculated = true;
        } else {
            ((TextView) rootView.findViewById(R.id.yesterday_sleep_awake_text)).setText("-");
            ((TextView) rootView.findViewById(R.id.yesterday_sleep_awake_unit)).setText("");
        }

        if (yesterdayCalculated) {
            rootView.findViewById(R.id.yesterday_wrapper).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.yesterday_title_text).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.average_moon).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.average_sun).setVisibility(View.INVISIBLE);
        } else {
            rootView.findViewById(R.id.yesterday_wrapper).setVisibility(View.GONE);
            rootView.findViewById(R.id.yesterday_title_text).setVisibility(View.GONE);
            rootView.findViewById(R.id.average_moon).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.average_sun).setVisibility(View.VISIBLE);
        }

        // The warning shows only for the current week, where the running day is left out of the
        // averages.
        if (dayOffset == 0) {
            rootView.findViewById(R.id.current_day_average_warning).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.current_day_average_warning).setVisibility(View.GONE);
        }

        // Both chart views are looked up again on every refresh.
        stackedChart = (InvidyoCombinedChart) rootView.findViewById(R.id.sleep_duration_chart);
        groupedChart = (BarChart) rootView.findViewById(R.id.sleep_duration_chart_grouped);

        stackedChart.setNoDataText("");
        groupedChart.setNoDataText("");
        try {
            // Each chart is at least a quarter of the screen tall. When the activity lookup fails,
            // the old minimum stays.
            groupedChart.setMinimumHeight(getInvidyoActivity().getScreenHeight() / 4);
            stackedChart.setMinimumHeight(getInvidyoActivity().getScreenHeight() / 4);
        } catch (LoadException e) {
        }

        ArrayList<BarEntry> firstEntries = new ArrayList<>();
        ArrayList<BarEntry> secondEntries = new ArrayList<>();

        // Stacked mode gives one entry per day holding [night, day]. Otherwise each of the two
        // lists gets one entry per day.
        for (Segment stat : dayStats) {
            if (stackedMode) {
                firstEntries.add(new BarEntry(stat.ratio.floatValue(), new float[]{stat.offsetX, stat.offsetY}));
                continue;
            }
            firstEntries.add(new BarEntry(stat.ratio.floatValue(), stat.offsetX));
            secondEntries.add(new BarEntry(stat.ratio.floatValue(), stat.offsetY));
        }

        // secondEntries is empty exactly in stacked mode, because the other branch adds an entry
        // for every day. The grouped chart gets the night and day averages, or 0 when no day had
        // data.
        if (secondEntries.isEmpty()) {
            setupStackedChart(stackedChart, firstEntries);
            groupedChart.setVisibility(View.GONE);
            stackedChart.setVisibility(View.VISIBLE);
        } else {
            setupGroupedChart(groupedChart, firstEntries, secondEntries, nightDays > 0 ? nightTotal / nightDays : 0.0F, napDays > 0 ? napTotal / napDays : 0.0F);
            groupedChart.setVisibility(View.VISIBLE);
            stackedChart.setVisibility(View.GONE);
        }

        LinearLayout table = (LinearLayout) rootView.findViewById(R.id.sleep_list);
        table.removeAllViews();
        try {
            DateTime today = new DateTime();
            // List window: the next nap start from now, moved back dayOffset days, back to seven
            // days before it. At 10:00 with start 8 and offset 0 it runs from 08:00 six days ago
            // to 08:00 tomorrow.
            DateTime nextDay = today.withHourOfDay(getNapStartHour()).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
            if (today.hourOfDay().get() >= getNapStartHour()) {
                nextDay = nextDay.plusDays(1);
            }

            nextDay = nextDay.plusDays(dayOffset * -1);
            DateTime beginDay = nextDay.plusDays(-7);

            rowEntries = new ArrayList<>();

            // Rows come from each day's points. A session whose getActive() is false gets its own
            // row. Active sessions are merged per marker, kept apart for day hours and night, and
            // only within the same day; merging adds to segments and stretches the group's finish.
            for (Segment stat : dayStats) {
                HashMap<Long, CombinedSession> pMap = new HashMap<>(),
                        aMap = new HashMap<>();

                for (Session rec : (ArrayList<Session>) stat.points) {

                    if (!rec.getActive()) rowEntries.add(new CombinedSession(rec));

                    else if (rec.isWithinDayHours(getNapStartHour(), getNapEndHour())) {
                        if (aMap.containsKey(rec.getMarker())) {
                            aMap.get(rec.getMarker()).segments.add(rec);
                            aMap.get(rec.getMarker()).extendFinish(rec.getFinishTime());
                        } else {
                            aMap.put(rec.getMarker(), new CombinedSession(rec));
                        }
                    }
                    else {
                        if (pMap.containsKey(rec.getMarker())) {
                            pMap.get(rec.getMarker()).segments.add(rec);
                            pMap.get(rec.getMarker()).extendFinish(rec.getFinishTime());
                        } else {
                            pMap.put(rec.getMarker(), new CombinedSession(rec));
                        }
                    }
                }
                // HashMap order is arbitrary, but the whole list is sorted before any row is
                // built.
                for (CombinedSession rec : aMap.values()) {
                    rowEntries.add(rec);
                }

                for (CombinedSession rec : pMap.values()) {
                    rowEntries.add(rec);
                }
            }

            // The sort must come before the loop, because a date separator is inserted only when
            // the day text changes from the previous row's.
            Collections.sort(rowEntries, new AscendingSleepComparator());

            String currentSeperator = "";

            for (CombinedSession rec : rowEntries) {

                // Rows lying wholly outside the list window, or with mode flag 3, are skipped.
                if (rec.getEndTime() <= beginDay.getMillis() || rec.getStart() >= nextDay.getMillis()) continue;

                if (FlagUtils.matches(rec.getMode(), 3)) {
                    continue;
                }

                ConstraintLayout row = (ConstraintLayout) getWatchCameraActivity().getLayoutInflater().inflate(R.layout.sleep_row, null);

                RelativeLayout prepWrapper = (RelativeLayout) row.findViewById(R.id.sleep_row_prep_wrapper);
                RelativeLayout sleepWrapper = (RelativeLayout) row.findViewById(R.id.sleep_row_sleep_wrapper);
                RelativeLayout awakeWrapper = (RelativeLayout) row.findViewById(R.id.sleep_row_awake_wrapper);

                TextView prepText = (TextView) row.findViewById(R.id.sleep_row_prep_text);
                TextView prepTextTop = (TextView) row.findViewById(R.id.sleep_row_prep_text_top);
                TextView sleepText = (TextView) row.findViewById(R.id.sleep_row_sleep_text);
                TextView sleepTextTop = (TextView) row.findViewById(R.id.sleep_row_sleep_text_top);
                TextView awakeText = (TextView) row.findViewById(R.id.sleep_row_awake_text);
                TextView awakeTextTop = (TextView) row.findViewById(R.id.sleep_row_awake_text_top);

                ImageButton imgButton = (ImageButton) row.findViewById(R.id.sleep_row_play_button);
                ImageButton imgButtonBlack = (ImageButton) row.findViewById(R.id.sleep_row_no_recording_button);

                ImageButton editButton = (ImageButton) row.findViewById(R.id.sleep_row_edit_button);
                ImageButton deleteButton = (ImageButton) row.findViewById(R.id.sleep_row_delete_button);
                TextView notesText = (TextView) row.findViewById(R.id.sleep_row_notes_text);
                RelativeLayout sleepRow = (RelativeLayout) row.findViewById(R.id.sleep_row);
                RelativeLayout sleepRowBg = (RelativeLayout) row.findViewById(R.id.sleep_row_bg);
                TextView foreignText = (TextView) row.findViewById(R.id.sleep_row_other_cam);
                ImageView rotatingImage = (ImageView) row.findViewById(R.id.sleep_row_rotating_image);
                ProgressBar rotatingImageProgress = (ProgressBar) row.findViewById(R.id.sleep_row_rotating_image_progress);
                ImageView rotatingImagePlay = (ImageView) row.findViewById(R.id.sleep_row_rotating_image_play);

                TextView sleepLogIndex = (TextView) row.findViewById(R.id.sleep_log_index);

                RelativeLayout noSnap = (RelativeLayout) row.findViewById(R.id.sleep_row_no_snap);
                TextView recorderDateText = (TextView) row.findViewById(R.id.time_display);

                // The row's index in rowEntries is stored as text. ScrollChecker only considers
                // children that contain this view, which leaves out the date separators.
                sleepLogIndex.setText(String.valueOf(rowEntries.indexOf(rec)));

                // Resource the row's sessions belong to. When it is null, the current resource is
                // used for images; when it is a different resource, its title is shown on the row.
                Settings os = getWatchCameraActivity().findResourceById(rec.getMarker());

                ArrayList<Session> ar = rec.segments;
                // Segments are sorted ascending in place before the image loader reads them.
                Collections.sort(ar, new AscendingSleepComparator());

                if (rec.isWithinDayHours(getNapStartHour(), getNapEndHour())) {
                    rotatingImageProgress.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.sleep_day_average_color)));
                } else {
                    rotatingImageProgress.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.sleep_night_average_color)));
                }

                Long cameraKey = os != null ? os.getId() : getWatchCameraActivity().currentResource.getId();

                // Each row starts its own loader thread for its images.
                loadRowImages(cameraKey, ar, rotatingImage, rotatingImageProgress, rotatingImagePlay, row, noSnap, imgButton, imgButtonBlack, recorderDateText, os);

                // The separator text uses the resolved start, or the end time when there is none.
                String currentDay = rec.resolveStart() != null ? BaseActivity.fullDateWeekdayFormat.format(rec.resolveStart()) : BaseActivity.fullDateWeekdayFormat.format(rec.getEndTime());
                if (!currentDay.equals(currentSeperator)) {
                    RelativeLayout solidDowSeperator = (RelativeLayout) getWatchCameraActivity().getLayoutInflater().inflate(R.layout.sleep_date_row, null);
                    TextView dateTitle = (TextView) solidDowSeperator.findViewById(R.id.sleep_row_date_text);
                    dateTitle.setText(currentDay);
                    table.addView(solidDowSeperator);
                    currentSeperator = currentDay;
                }

                if (os != null &&
                        !os.getId().equals(getWatchCameraActivity().currentResource.getId())) {
                    foreignText.setText(os.getTitle());
                    foreignText.setVisibility(View.VISIBLE);
                }

                // The prep line appears only when a start exists that differs from the sleep
                // start, with the elapsed time between the two.
                if (rec.resolveStart() != null && !rec.resolveStart().equals(rec.getEndTime())) {
                    prepWrapper.setVisibility(View.VISIBLE);
                    prepText.setText(BaseActivity.timeFormat.format(rec.resolveStart()) + " - ");
                    if (rec.getEndTime() != null) {
                        prepText.setText(prepText.getText() +
                                BaseActivity.timeFormat.format(rec.getEndTime()));
                        prepText.setText(prepText.getText() + " (" + SleepTracker.formatElapsed(rec.getEndTime(), rec.resolveStart()) + ")");
                    }
                    prepTextTop.setText(getResources().getString(R.string.sleep_prep) + (rec.getActive() ? " - Auto" : ""));

                } else {
                    prepWrapper.setVisibility(View.GONE);
                }
                if (rec.getEndTime() != null) {
                    sleepWrapper.setVisibility(View.VISIBLE);

                    if (rec.getFinishTime() != null) {
                        String sleepRange = BaseActivity.timeFormat.format(rec.getEndTime()) + " - " + BaseActivity.timeFormat.format(rec.getFinishTime());
                        // Active rows show the group's mode-one and mode-two totals, with separate
                        // texts when either is zero. Other rows show the sleep range and its
                        // elapsed time.
                        if (rec.getActive()) {
                            if (rec.getModeOneTotal().longValue() == 0L) {
                                sleepText.setText(Html.fromHtml(getResources().getString(R.string.auto_detected_detail_text_no_sleep, SleepTracker.formatDuration(rec.getModeTwoTotal()))));
                            } else if (rec.getModeTwoTotal().longValue() == 0L) {
                                sleepText.setText(Html.fromHtml(getResources().getString(R.string.auto_detected_detail_text_no_awake, SleepTracker.formatDuration(rec.getModeOneTotal()))));
                            } else {
                                sleepText.setText(Html.fromHtml(getResources().getString(R.string.auto_detected_detail_text, SleepTracker.formatDuration(rec.getModeOneTotal()), SleepTracker.formatDuration(rec.getModeTwoTotal()))));
                            }
                        } else {
                            sleepText.setText(sleepRange + " (" + SleepTracker.formatElapsed(rec.getFinishTime(), rec.getEndTime()) + ")");
                        }
                    }

                    // For active rows the top text names the day or night period together with its
                    // range.
                    if (rec.getActive()) {
                        String range = BaseActivity.timeFormat.format(rec.getEndTime()) + "-" + BaseActivity.timeFormat.format(rec.getFinishTime());
                        if (rec.isWithinDayHours(getNapStartHour(), getNapEndHour())) {
                            sleepTextTop.setText(Html.fromHtml(getResources().getString(R.string.auto_detected_nap_period, range)));
                        } else {
                            sleepTextTop.setText(Html.fromHtml(getResources().getString(R.string.auto_detected_night_period, range)));
                        }
                    }
                    else {
                        sleepTextTop.setText(FlagUtils.matches(rec.getMode(), 2) ? getResources().getString(R.string.sleep_awake_in_bed) :
                                getResources().getString(R.string.sleep_sleeping));
                    }

                } else {
                    sleepWrapper.setVisibility(View.GONE);
                }

                if (rec.getLabel() != null) {
                    if (!"".equals(rec.getLabel())) {
                        notesText.setVisibility(View.VISIBLE);
                        notesText.setText(rec.getLabel());
                    } else {
                        notesText.setVisibility(View.GONE);
                    }
                } else {
                    notesText.setVisibility(View.GONE);
                }

                // Active rows have no edit or delete buttons. Other rows get listeners that hold
                // the row and its session.
                if (rec.getActive()) {
                    deleteButton.setVisibility(View.GONE);
                    editButton.setVisibility(View.GONE);

                } else {
                    deleteButton.setOnClickListener(new DeleteVideoClickListener(this, row, rec));
                    editButton.setOnClickListener(new EditSleepClickListener(this, rec));
                }

                // Mode-2 rows show only the awake section and reuse the text already built for the
                // sleep section.
                if (FlagUtils.matches(rec.getMode(), 2)) {
                    if (rec.isWithinDayHours(getNapStartHour(), getNapEndHour())) {
                        sleepRowBg.setBackground(getResources().getDrawable(R.drawable.sleep_code_awake_in_bed_day_bg));
                        noSnap.setBackgroundColor(getResources().getColor(R.color.sleep_day_code_background_color));
                    } else {
                        sleepRowBg.setBackground(getResources().getDrawable(R.drawable.sleep_code_awake_in_bed_night_bg));
                        noSnap.setBackgroundColor(getResources().getColor(R.color.sleep_night_code_background_color));
                    }
                    sleepRow.findViewById(R.id.sleep_row_awake_wrapper).setVisibility(View.VISIBLE);
                    sleepRow.findViewById(R.id.sleep_row_prep_wrapper).setVisibility(View.GONE);
                    sleepRow.findViewById(R.id.sleep_row_sleep_wrapper).setVisibility(View.GONE);
                    awakeText.setText(sleepText.getText());
                    awakeTextTop.setText(getResources().getString(R.string.sleep_awake_in_bed) + (rec.getActive() ? " - Auto" : ""));

                } else {
                    if (rec.isWithinDayHours(getNapStartHour(), getNapEndHour())) {
                        sleepRowBg.setBackground(getResources().getDrawable(R.drawable.sleep_code_nap_bg));
                        noSnap.setBackgroundColor(getResources().getColor(R.color.sleep_day_average_color));
                    } else {
                        sleepRowBg.setBackground(getResources().getDrawable(R.drawable.sleep_code_sleep_bg));
                        noSnap.setBackgroundColor(getResources().getColor(R.color.sleep_night_average_color));
                    }
                }

                if (rec.getActive()) {
                    ImageView icon = ((ImageView) sleepRow.findViewById(R.id.sleep_row_awake_img));
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_sleep_moon_gray));
                    icon = ((ImageView) sleepRow.findViewById(R.id.sleep_row_sleep_img));
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_sleep_moon_gray));
                }
                table.addView(row);
            }

            table.invalidate();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The grid is drawn even when building the list failed and its exception was printed.
        try {
            drawHourTable();
        } catch (LoadException e) {
        }
    }

    /**
     * Starts a new plain thread on each call. The loader receives every view it will fill for this
     * row.
     */
    public final void loadRowImages(Long cameraId, ArrayList<Session> entries, ImageView imageView, ProgressBar progressBar, ImageView playImageView,
                                    ConstraintLayout row, RelativeLayout relativeLayout, ImageButton play, ImageButton banner, TextView textView, Settings os) {
        new Thread(new SleepItemsLoader(this, entries, cameraId, row, imageView, progressBar, playImageView, relativeLayout, textView, banner, play, os)).start();
    }

    /**
     * Writes the sleep and wake dates and times to the panel and fills gaps on the session itself:
     * a missing end becomes the start, and a missing finish becomes the end. "(+1)" is added when
     * the day of month differs from the reference day, as with sleep at 23:30 and wake at 06:30
     * the next morning.
     */
    public final void updateEditPanelTimes(Session session) {
        // The reference is the resolved start. Joda reads a null instant as now, and the check
        // below then switches to the end time.
        DateTime refferenceDate = new DateTime(session.resolveStart());
        if (session.resolveStart() == null) {
            refferenceDate = new DateTime(session.getEndTime());
        }

        if (session.getEndTime() == null) {
            session.endTime = session.resolveStart();
        }

        boolean isTransition = new DateTime(session.getEndTime()).getDayOfMonth() != refferenceDate.getDayOfMonth();
        ((TextView) editPanel.findViewById(R.id.edit_sleep_sleep_date_text)).setText(BaseActivity.dayWeekdayFormat.format(session.getEndTime()) + (isTransition ? " (+1)" : ""));
        ((TextView) editPanel.findViewById(R.id.edit_sleep_sleep_time_text)).setText(BaseActivity.timeFormat.format(session.getEndTime()));

        if (session.getFinishTime() == null) {
            session.finishTime = session.getEndTime();
        }

        isTransition = new DateTime(session.getFinishTime()).getDayOfMonth() != refferenceDate.getDayOfMonth();
        ((TextView) editPanel.findViewById(R.id.edit_sleep_wake_date_text)).setText(BaseActivity.dayWeekdayFormat.format(session.getFinishTime()) + (isTransition ? " (+1)" : ""));
        ((TextView) editPanel.findViewById(R.id.edit_sleep_wake_time_text)).setText(BaseActivity.timeFormat.format(session.getFinishTime()));

        // Without a distinct prep start, the prep row shows the set-prep prompt instead of a time.
        if (session.resolveStart() != null && !Objects.equals(session.resolveStart(), session.getEndTime())) {
            ((TextView) editPanel.findViewById(R.id.edit_sleep_prep_date_text)).setText(BaseActivity.dayWeekdayFormat.format(session.resolveStart()));
            ((TextView) editPanel.findViewById(R.id.edit_sleep_prep_time_text)).setText(BaseActivity.timeFormat.format(session.resolveStart()));

        } else {
            ((TextView) editPanel.findViewById(R.id.edit_sleep_prep_date_text)).setText("");
            ((TextView) editPanel.findViewById(R.id.edit_sleep_prep_time_text)).setText(getResources().getString(R.string.prep_set));
        }
    }

    /**
     * Decides whether to show the auto sleep advert. Two throttles read the activity's
     * preferences: TRIAL is held back for 24 hours (86,400,000 ms) after the last trial advert,
     * and DATA_NO_SUBS for 30 minutes (1,800,000 ms). Either one hides the panel and returns.
     */
    public final void showAutoSleepAdvert(BaseFragment.SubscriptionState advertType, String extraDays) {
        Long date = 0L;
        if (advertType.equals(BaseFragment.SubscriptionState.TRIAL)) {
            date = getActivity().getPreferences(Context.MODE_PRIVATE).getLong("lastAutoSleepAdvert", 0L);
            if (date != null && date > System.currentTimeMillis() - 86400000L) {
                rootView.findViewById(R.id.advert_panel).setVisibility(View.GONE);
                return;
            }
        }
        if (advertType.equals(BaseFragment.SubscriptionState.DATA_NO_SUBS)) {
            Long noSubDate = getActivity().getPreferences(Context.MODE_PRIVATE).getLong("lastNoSubAutoSleepAdvert", 0L);
            if (noSubDate != null && noSubDate > System.currentTimeMillis() - 1800000L) {
                rootView.findViewById(R.id.advert_panel).setVisibility(View.GONE);
                return;
            }
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("advertType", advertType);
        InvidyoApplication.logEvent("ShowAutoSleepAdvert", getHostContext(), params);
        try {
            ArrayList<Attribute> images = new ArrayList<>();
            images.add(new Attribute(null, "https://app.example/img/sleepBenefit1.jpeg", null, getResources().getString(R.string.advert_auto_sleep_1_1), getResources().getString(R.string.advert_auto_sleep_1_2)));
            images.add(new Attribute(null, "https://app.example/img/sleepBenefit2.jpeg", null, getResources().getString(R.string.advert_auto_sleep_2_1), getResources().getString(R.string.advert_auto_sleep_2_2)));
            images.add(new Attribute(null, "https://app.example/img/sleepBenefit3.jpeg", null, getResources().getString(R.string.advert_auto_sleep_3_1), getResources().getString(R.string.advert_auto_sleep_3_2)));
            images.add(new Attribute(null, "https://app.example/img/sleepBenefit4.jpeg", null, getResources().getString(R.string.advert_auto_sleep_4_1), getResources().getString(R.string.advert_auto_sleep_4_2)));

            // The rest is chosen by enum position. Positions other than 3 and 4 show the sheet
            // with 600 as its argument and record the no-subscription time. Position 4 shows it
            // with 0 and records nothing. Position 3 records the time when date is null, or shows
            // the delayed trial sheet and records the time when the last trial advert is over a
            // day old.
            int ordinal = advertType.ordinal();
            if (ordinal != 3) {
                if (ordinal != 4) {
                    getWatchCameraActivity().showAdvertSheet(this, images, Boolean.TRUE, null, 600L, "AutoSleep", advertType.toString());
                    getActivity().getPreferences(Context.MODE_PRIVATE).edit().putLong("lastNoSubAutoSleepAdvert", System.currentTimeMillis()).commit();
                } else {
                    getWatchCameraActivity().showAdvertSheet(this, images, Boolean.TRUE, null, 0L, "AutoSleep", advertType.toString());
                }
            } else if (date == null) {
                getActivity().getPreferences(Context.MODE_PRIVATE).edit().putLong("lastAutoSleepAdvert", System.currentTimeMillis()).commit();
            } else if (date < System.currentTimeMillis() - 86400000L) {
                WatchCameraActivity activity = getWatchCameraActivity();
                activity.showDelayedSheet(this, images, Boolean.TRUE, getResources().getString(R.string.dont_lose_trial_feature_sleep, extraDays), Boolean.TRUE, "AutoSleep", advertType.toString());
                getActivity().getPreferences(Context.MODE_PRIVATE).edit().putLong("lastAutoSleepAdvert", System.currentTimeMillis()).commit();
            }
        } catch (LoadException e) {
        }
    }

    /**
     * Shows the seven-day range that ends today minus dayOffset days; endCalendar holds the
     * earlier date and is printed first. Offset 7 shows from 13 days ago to 7 days ago. Each step
     * is 24 hours, not a calendar day.
     */
    public final void updateDateRangeText() {
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        startCalendar.add(Calendar.HOUR, -24 * dayOffset);
        endCalendar.add(Calendar.HOUR, -24 * (dayOffset + 6));
        dateRangeText.setText(BaseActivity.dayMonthNameFormat.format(endCalendar.getTimeInMillis()) + "-" +
                BaseActivity.dayMonthNameFormat.format(startCalendar.getTimeInMillis()));
    }

    /**
     * Formats the nap start and end hours as times of today, for the info sentence and the two
     * editor labels.
     */
    public final void refreshNapLabels() {
        periodInfoText.setText((getResources().getString(R.string.day_sleep_period_information_text,
                BaseActivity.timeFormat.format(DateTime.now().withTimeAtStartOfDay().plusHours(getNapStartHour()).getMillis()),
                BaseActivity.timeFormat.format(DateTime.now().withTimeAtStartOfDay().plusHours(getNapEndHour()).getMillis()))));
        napStartText.setText(BaseActivity.timeFormat.format(DateTime.now().withTimeAtStartOfDay().plusHours(getNapStartHour()).getMillis()));
        napEndText.setText(BaseActivity.timeFormat.format(DateTime.now().withTimeAtStartOfDay().plusHours(getNapEndHour()).getMillis()));
    }

    /**
     * Locks the screen to portrait and copies the serialized resource from the arguments onto the
     * host activity before any view exists.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (getArguments() != null) {
            ((WatchCameraActivity) getActivity()).currentResource = (Settings) getArguments().getSerializable("currentResource");
        }
    }

    /**
     * Inflates the layout, builds the nap range slider in code, wires every button, starts the
     * first data load and shows the date range. Charts and lists are filled later, when the load
     * task finishes.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_sleep_analysis, container, false);

        editPanel = (ScrollView) rootView.findViewById(R.id.sleep_log_edit_panel);

        FragmentActivity mContext = getActivity();
        Integer mStart = 0;
        Integer mEnd = 24;
        Integer mCount = 24;
        Float mDistance = 100.0F;
        Boolean movable = true;
        Float fNumberSize = getResources().getDimension(R.dimen.mid_text);
        Integer numberFixedLabelColor = getResources().getColor(R.color.transparent);
        Integer numberLabelColor = getResources().getColor(R.color.transparent);

        Integer labelFixedColor = getResources().getColor(R.color.sleep_day_average_color);
        Integer labelColor = getResources().getColor(R.color.sleep_day_average_color);
        Integer glideBarColor = getResources().getColor(R.color.sleep_day_average_color);

        Float fBarWidth = getResources().getDimension(R.dimen.two_dp);
        Integer mBarColor = getResources().getColor(R.color.sleep_night_average_color);
        Float fSelectedBarWidth = getResources().getDimension(R.dimen.two_dp);
        Integer mSelectedBarColor = getResources().getColor(R.color.sleep_day_average_color);
        Boolean enableFixed = false;
        Boolean showLabels = true;
        Boolean showNumbers = false;
        Boolean showCenterNumber = false;

        NapRangeChangeListener f = new NapRangeChangeListener(this);
        NoopRangeListener h = new NoopRangeListener();
        RangeViewListener i = new RangeViewListener();

        // The slider covers hours 0 to 24 in 24 steps. The ternaries fall back to the view's own
        // value when an option is null, and the remaining setters pass the view's current value
        // back to it.
        SimpleRangeView lRV = new SimpleRangeView(mContext, null, 6);

        lRV.setCount(mCount != null ? mCount : lRV.getCount());

        lRV.setStart(mStart != null ? mStart : lRV.getStart());
        lRV.setEnd(mEnd != null ? mEnd : lRV.getEnd());

        lRV.setStartFixed(lRV.getStartFixed());
        lRV.setEndFixed(lRV.getEndFixed());

        lRV.setShowFixedLine(enableFixed != null ? enableFixed : lRV.getShowFixedLine());
        lRV.setMinDistance(lRV.getMinDistance());
        lRV.setMaxDistance(mCount != null ? mCount : lRV.getMinDistance());
        lRV.setMovable(movable != null ? movable : lRV.getMovable());
        lRV.setShowLabels(showLabels != null ? showLabels : lRV.getShowLabels());
        lRV.setShowTicks(showNumbers != null ? showNumbers : lRV.getShowTicks());
        lRV.setShowFixedTicks(lRV.getShowFixedTicks());
        lRV.setShowActiveTicks(showCenterNumber != null ? showCenterNumber : lRV.getShowActiveTicks());

        lRV.setLabelColor(numberLabelColor != null ? numberLabelColor : lRV.getLabelColor());
        lRV.setActiveLabelColor(numberFixedLabelColor != null ? numberFixedLabelColor : lRV.getActiveLabelColor());
        lRV.setActiveThumbLabelColor(labelFixedColor != null ? labelFixedColor : lRV.getActiveThumbLabelColor());
        lRV.setFixedLabelColor(lRV.getFixedLabelColor());
        lRV.setFixedThumbLabelColor(lRV.getFixedThumbLabelColor());
        lRV.setLineColor(mBarColor != null ? mBarColor : lRV.getLineColor());
        lRV.setActiveLineColor(mSelectedBarColor != null ? mSelectedBarColor : lRV.getActiveLineColor());
        lRV.setFixedLineColor(lRV.getFixedLineColor());
        lRV.setTickColor(lRV.getTickColor());
        lRV.setActiveTickColor(lRV.getActiveTickColor());
        lRV.setFixedTickColor(lRV.getFixedTickColor());
        lRV.setActiveThumbColor(glideBarColor != null ? glideBarColor : lRV.getActiveThumbColor());
        lRV.setActiveFocusThumbColor(labelColor != null ? labelColor : lRV.getActiveFocusThumbColor());
        lRV.setFixedThumbColor(lRV.getFixedThumbColor());
        lRV.setActiveFocusThumbAlpha(lRV.getActiveFocusThumbAlpha());
        lRV.setLineThickness(fBarWidth != null ? fBarWidth : lRV.getLineThickness());
        lRV.setActiveLineThickness(
                fSelectedBarWidth != null ? fSelectedBarWidth : lRV.getActiveLineThickness());
        lRV.setFixedLineThickness(lRV.getFixedLineThickness());
        lRV.setTickRadius(lRV.getTickRadius());
        lRV.setActiveThumbFocusRadius(lRV.getActiveThumbFocusRadius());
        lRV.setActiveThumbRadius(lRV.getActiveThumbRadius());
        lRV.setActiveTickRadius(lRV.getActiveTickRadius());
        lRV.setFixedThumbRadius(lRV.getFixedThumbRadius());
        lRV.setFixedTickRadius(lRV.getFixedTickRadius());
        lRV.setLabelFontSize(fNumberSize != null ? fNumberSize : lRV.getLabelFontSize());
        lRV.setLabelMarginBottom(lRV.getLabelMarginBottom());
        lRV.setMinDistanceBetweenLabels(mDistance != null ? mDistance : lRV.getMinDistanceBetweenLabels());
        lRV.setInnerRangePaddingLeft(lRV.getInnerRangePaddingLeft());
        lRV.setInnerRangePaddingRight(lRV.getInnerRangePaddingRight());
        lRV.setInnerRangePadding(lRV.getInnerRangePadding());
        lRV.setOnRangeLabelsListener(h);
        lRV.setOnChangeRangeListener(f);
        lRV.setOnTrackRangeListener(i);

        // The initial range is replaced with the stored nap hours.
        napRangeView = lRV;
        napRangeView.setStart(getNapStartHour());
        napRangeView.setEnd(getNapEndHour());

        periodChangeButton = (TextView) rootView.findViewById(R.id.day_sleep_period_information_change_button);
        rootView.findViewById(R.id.nd_edit_button).setOnClickListener(new ReloadClickListener(this));
        periodChangeButton.setOnClickListener(new RefreshClickListener(this));
        napRangeView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        prevButton = ((ImageView) rootView.findViewById(R.id.date_offset_prev_button));
        nextButton = ((ImageView) rootView.findViewById(R.id.date_offset_next_button));
        dateRangeText = (TextView) rootView.findViewById(R.id.current_date_range_text);
        nextButton.setOnClickListener(new NextIntervalClickListener(this));
        prevButton.setOnClickListener(new PrevIntervalClickListener(this));

        try {
            if (((WatchCameraActivity) getHostActivity()).currentResource != null) ((WatchCameraActivity) getHostActivity()).setTitleText(((WatchCameraActivity) getHostActivity()).currentResource.title);
        } catch (LoadException e) {
        }

        // The first load runs on the thread pool and is registered with the activity; any failure
        // is only printed.
        try {
            BaseActivity activity = getWatchCameraActivity();
            LoadSleepDataTask task = new LoadSleepDataTask();
            activity.addTask(task);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        rootView.findViewById(R.id.add_sleep_log_button).setOnClickListener(new AddSleepClickListener(this));

        // While the current week is shown there is no later week, so the next button is hidden.
        if (dayOffset == 0) {
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }

        updateDateRangeText();

        napRangeContainer = (RelativeLayout) rootView.findViewById(R.id.nap_range_container);
        napEditContainer = (RelativeLayout) rootView.findViewById(R.id.nd_edit_container);

        // The slider is added to its container only after its layout params are set.
        napRangeContainer.addView(napRangeView);

        stackedSwitch = (ShSwitchView) rootView.findViewById(R.id.chart_stacked_check);
        stackedSwitch.setOn(stackedMode);
        stackedSwitch.setOnSwitchStateChangeListener(stackedSwitchListener);

        periodInfoText = (TextView) rootView.findViewById(R.id.day_sleep_period_information_text);
        napStartText = (TextView) rootView.findViewById(R.id.nd_time_1);
        napEndText = (TextView) rootView.findViewById(R.id.nd_time_2);
        refreshNapLabels();

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this));

        ((AppCompatEditText) rootView.findViewById(R.id.edit_sleep_notes_text)).setOnFocusChangeListener(new FocusKeyboardHider(this));

        rootView.findViewById(R.id.fab_scroll_up).setOnClickListener(new ScrollToTopClickListener(this));

        // View scroll listeners exist from API 23, so older devices get no scroll tracking here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((ScrollView) rootView.findViewById(R.id.sleep_analysis_scroller)).setOnScrollChangeListener(new ScrollChangeListener(this));
        }

        rootView.findViewById(R.id.auto_sleep_info_wrapper).setOnClickListener(new CribMarkClickListener(this));

        rootView.findViewById(R.id.mark_crib_2).setOnClickListener(new CribTutorialShowListener(this));
        rootView.findViewById(R.id.crib_tutorial_next_button).setOnClickListener(new CribTutorialHideListener(this));
        return rootView;
    }

    /**
     * Leaving the screen hides the spinner that a running task may have shown.
     */
    @Override
    public final void onPause() {
        super.onPause();
        try {
            getWatchCameraActivity().hideDownloadSpinner();
        } catch (LoadException e) {
        }
    }

    /**
     * Does nothing until the host activity has a non-empty resource list. It then rebuilds the
     * camera list and shows the title arrow, with its click listener, only when there is more than
     * one camera.
     */
    @Override
    public final void onResume() {
        super.onResume();

        try {
            if (((WatchCameraActivity) getHostActivity()).resources == null) return;

            if (((WatchCameraActivity) getHostActivity()).resources.size() <= 0) return;
        } catch (LoadException e) {
            return;
        }

        try {
            ((WatchCameraActivity) getHostActivity()).cameraList = ((WatchCameraActivity) getHostActivity()).buildCameraList();
            if (((WatchCameraActivity) getHostActivity()).cameraList != null && ((WatchCameraActivity) getHostActivity()).cameraList.size() > 1) {
                ((WatchCameraActivity) getHostActivity()).setMenuArrowVisible(true);
                ((WatchCameraActivity) getHostActivity()).titleAndArrowContainer.setOnClickListener(new CameraActivityClickListener(this));
            } else {
                ((WatchCameraActivity) getHostActivity()).setMenuArrowVisible(false);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Each time view state is restored, the host's menu and toolbar are reset; any errors are
     * ignored.
     */
    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        try {
            ((WatchCameraActivity) getActivity()).resetMenuColors();
            ((WatchCameraActivity) getActivity()).showBottomMenu();
            ((WatchCameraActivity) getActivity()).hideSmileButtons();
        } catch (Exception e) {
        }

        try {
            resetToolbar();
        } catch (Exception e) {
        }
    }

    /**
     * Starts a fresh LoadSleepDataTask in the same way as onCreateView. A failed activity lookup
     * is ignored.
     */
    public final class ReloadRunnable implements Runnable {

        @Override
        public final void run() {
            try {
                BaseActivity activity = getWatchCameraActivity();
                LoadSleepDataTask task = new LoadSleepDataTask();
                activity.addTask(task);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } catch (LoadException e) {
            }
        }
    }

    /**
     * Acts on the scroll position held in scrollOffset. It toggles the scroll-up button and, once
     * the list nears mid-screen, clicks the row under the screen's vertical midpoint.
     */
    public final class ScrollChecker implements Runnable {
        public int scrollOffset = 0;

        @Override
        public final void run() {
            try {
                LinearLayout table = (LinearLayout) rootView.findViewById(R.id.sleep_list);

                // The button shows after scrolling past 1.2 times the list's top, so a list top of
                // 1000 needs more than 1200.
                if (scrollOffset > table.getTop() * 1.2) {
                    rootView.findViewById(R.id.fab_scroll_up).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.fab_scroll_up).setVisibility(View.GONE);
                }

                // Row matching starts once scrollOffset passes the list top minus half a screen.
                if (scrollOffset > (rootView.findViewById(R.id.sleep_list).getTop() - getWatchCameraActivity().getScreenHeight() / 2)) {
                    LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.sleep_list);

                    for (int i = 0; i < ll.getChildCount(); i++) {
                        // The midline in content coordinates is scrollOffset plus half the screen
                        // height. With a 2000 px screen and offset 1500 that is 2500, and a row is
                        // hit when its top and bottom, shifted by the list top, enclose it.
                        int scroll = scrollOffset + getWatchCameraActivity().getScreenHeight() / 2;
                        View v = ll.getChildAt(i);
                        if (v.findViewById(R.id.sleep_log_index) != null &&
                                v.getTop() + rootView.findViewById(R.id.sleep_list).getTop() < scroll &&
                                v.getBottom() + rootView.findViewById(R.id.sleep_list).getTop() > scroll) {
                            // Only the first matching row is clicked; the check then stops.
                            v.callOnClick();
                            return;
                        }
                    }
                }

            } catch (LoadException e) {
            }
        }
    }

    /**
     * In the background it loads the crib marks once and the sleep data, then refreshes the
     * screen. The pre and post steps show and hide the activity spinner.
     */
    public final class LoadSleepDataTask extends BaseAsyncTask<String, Void, String> {
        public final SleepAnalysisFragment fragment = SleepAnalysisFragment.this;

        @Override
        public final String doInBackground(String... params) {
            try {
                // Looper.prepare throws when a reused pool thread already has a looper from an
                // earlier task, so that exception is dropped.
                Looper.prepare();
            } catch (Exception e) {
            }
            String result = null;
            try {
                if (getWatchCameraActivity().currentResource == null) return result;

                if (getWatchCameraActivity().currentResource.autoSleepEnabled) {

                    // UI changes made from this worker thread are posted with runOnUiThread.
                    getWatchCameraActivity().runOnUiThread(new LegendVisibilityTask(this));

                    if (cribMarks == null && getWatchCameraActivity().currentResource != null) {
                        WatchCameraActivity activity = getWatchCameraActivity();
                        String markedData = InvidyoApi.getCrib(getWatchCameraActivity().currentResource.id, activity);
                        // The marks string is read character by character, with '1' meaning
                        // marked. Any mark shows the crib info views; no marks show the
                        // subscription and setup views.
                        cribMarks = new boolean[144];
                        if (markedData != null) {

                            boolean marked = false;
                            for (int i = 0; i < markedData.length(); i++) {

                                cribMarks[i] = markedData.charAt(i) == '1';

                                if (cribMarks[i]) {
                                    marked = true;
                                }
                            }

                            if (marked) {
                                getWatchCameraActivity().runOnUiThread(new ResetCribPanelRunnable(this));
                                getInvidyoActivity().runOnUiThread(new AutoSleepInfoUpdater(this));
                                InvidyoApplication.logEvent("SleepAnalysisWithMarkedCrib", null);
                            } else {
                                getWatchCameraActivity().runOnUiThread(new SubscriptionCheckRunnable(this));
                                getInvidyoActivity().runOnUiThread(new AutoSleepInfoSetup(this));
                            }
                        }
                    }
                } else {
                    getWatchCameraActivity().runOnUiThread(new ShowManualSleepRunnable(this));
                }

            } catch (LoadException e) {
            }

            try {
                if (getWatchCameraActivity().currentResource == null) return result;

                // The load window ends at today's midnight plus 2 - dayOffset days and spans nine
                // days. With offset 0 it runs from midnight seven days ago to midnight two days
                // ahead, which covers the analysis window from 08:00 seven days ago to 08:00
                // tomorrow.
                DateTime endDate = DateTime.now().withTimeAtStartOfDay().plusDays(1 - (dayOffset - 1));
                DateTime beginDate = endDate.minusDays(9);
                // Manual logs, at most 1000, are merged with the auto sleep info when that is
                // enabled, and sorted with the reverse key comparator before they replace records.
                ArrayList<Session> loaded = InvidyoApi.getSleepLogs(getWatchCameraActivity(), beginDate.getMillis(), endDate.getMillis(), 1000);
                if (getWatchCameraActivity().currentResource.autoSleepEnabled) {
                    loaded.addAll(InvidyoApi.getAutoSleepInfo(getWatchCameraActivity(), getWatchCameraActivity().currentResource.id, beginDate.getMillis(), endDate.getMillis()));
                }
                Collections.sort(loaded, new ReverseKeyComparator());
                // records is replaced only here. refreshAnalysis reads it from onPostExecute,
                // which AsyncTask runs on the main thread after this method returns.
                records = loaded;
            } catch (LoadException e) {
                e.printStackTrace();
                return result;
            }
            // Only a completed load yields "success". A LoadException returns null earlier, and
            // the screen is not refreshed.
            if (records != null) {
                result = "success";
            }
            return result;
        }

        @Override
        public final void onPostExecute(String result) {

            // On success the main layout becomes visible and the analysis is rebuilt.
            if ("success".equals(result)) {
                rootView.findViewById(R.id.analysis_main_layout).setVisibility(View.VISIBLE);
                refreshAnalysis();
            }

            try {
                if (getWatchCameraActivity().currentResource != null) {
                    // The advert panel shows when alerts exist and auto sleep is either enabled on
                    // a trial or not enabled. The explore view shows when alerts exist and auto
                    // sleep is off.
                    if (getWatchCameraActivity().hasAlerts() && ((getWatchCameraActivity().currentResource.autoSleepEnabled && ((WatchCameraActivity) getHostActivity()).currentResource.isTrial()) || !getWatchCameraActivity().currentResource.autoSleepEnabled)) {
                        getHostActivity().runOnUiThread(new AdvertPanelRunnable(this));
                    } else {
                        rootView.findViewById(R.id.advert_panel).setVisibility(View.GONE);
                    }
                    if (getWatchCameraActivity().hasAlerts() && !getWatchCameraActivity().currentResource.autoSleepEnabled) {
                        rootView.findViewById(R.id.explore_auto_sleep).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.manual_sleep_info_wrapper).setOnClickListener(new ExploreClickListener(this));
                    }
                    else {
                        rootView.findViewById(R.id.explore_auto_sleep).setVisibility(View.GONE);
                        rootView.findViewById(R.id.manual_sleep_info_wrapper).setOnClickListener(null);
                    }
                }
            } catch (LoadException e) {
            }

            try {
                // The spinner is hidden whether or not the load succeeded.
                getWatchCameraActivity().hideDownloadSpinner();
            } catch (LoadException e) {
            }

            super.onPostExecute(result);
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            try {
                getWatchCameraActivity().showDownloadSpinner();
            } catch (LoadException e) {
            }
        }
    }

    /**
     * Labels x values 0..6 with dates. Value 6 is today minus dayOffset days, and each step down
     * is 24 hours earlier, so value 0 at offset 0 is six days ago. While the current hour of day
     * is before the nap start hour, every label moves back one more day.
     */
    public final class HourAxisFormatter extends ValueFormatter {

        @Override
        public final String getFormattedValue(float value) {
            Calendar calendar = Calendar.getInstance();
            // The (int) cast truncates toward zero, so the axis minimum -0.5 gets the same label
            // as 0.
            calendar.add(Calendar.HOUR, -24 * (dayOffset + 6 - (int) value));
            if (new DateTime().getHourOfDay() < getNapStartHour()) calendar.add(Calendar.HOUR, -24);

            return BaseActivity.dayWeekdayFormat.format(calendar.getTimeInMillis());
        }
    }

    /**
     * Dialog for one time of the edited session. pickerType chooses prep, sleep or wake through
     * FlagUtils.ordinal, and each chosen time is built on the parent's editingDay.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        public NextDayTimePickerDialog picker;
        public long millis;
        public int pickerType;
        public Session record;
        public SleepAnalysisFragment parentFragment;

        /**
         * Fragments need a public no-argument constructor for re-creation. This one leaves every
         * field at its default.
         */
        public TimePickerFragment() {
        }

        public TimePickerFragment(SleepAnalysisFragment parentFragment, long millis, int pickerType, Session record) {
            this.millis = millis;
            this.pickerType = pickerType;
            this.record = record;
            this.parentFragment = parentFragment;
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // Opens at the hour and minute of millis in the device time zone.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millis);
            int hour = calendar.get(Calendar.HOUR_OF_DAY), minute = calendar.get(Calendar.MINUTE);
            picker = new NextDayTimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(InvidyoApplication.instance));
            View title = getActivity().getLayoutInflater().inflate(R.layout.time_picker_title, null);
            TextView texts = (TextView) title.findViewById(R.id.textss);
            // Case 1 sets the prep title, 2 the sleep title and 3 the wake title. Cases 2 and 3
            // also show a next-day note when that time falls on a different day of month than the
            // session's start.
            switch (FlagUtils.ordinal(pickerType)) {
                case 1:
                    texts.setText(getResources().getString(R.string.select_prep_time));
                    break;
                case 2:
                    texts.setText(getResources().getString(R.string.select_sleep_time));
                    if (new DateTime(record.getEndTime()).getDayOfMonth() != new DateTime(record.getStart()).getDayOfMonth()) {
                        ((TextView) title.findViewById(R.id.next_day_text)).setText(getResources().getString(R.string.time_in_next_day) +
                                "(" + BaseActivity.dayWeekdayFormat.format(record.getEndTime()) + ")");
                    }
                    break;
                case 3:
                    texts.setText(getResources().getString(R.string.select_wake_time));
                    if (new DateTime(record.getFinishTime()).getDayOfMonth() != new DateTime(record.getStart()).getDayOfMonth()) {
                        ((TextView) title.findViewById(R.id.next_day_text)).setText(getResources().getString(R.string.time_in_next_day) +
                                "(" + BaseActivity.dayWeekdayFormat.format(record.getFinishTime()) + ")");
                    }
                    break;
                default:
                    break;
            }

            picker.setCustomTitle(title);

            return picker;
        }

        @Override
        public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Returns without changes when the activity holds no fragments.
            if (getActivity().getSupportFragmentManager().getFragments().size() == 0) return;
            // The picked time is editingDay plus the hours and minutes, with seconds and millis
            // set to zero.
            DateTime dateTime = new DateTime(parentFragment.editingDay.getMillis()).plusHours(hourOfDay).plusMinutes(minute).withMillisOfSecond(0).withSecondOfMinute(0);
            switch (FlagUtils.ordinal(pickerType)) {
                case 1:
                    // Prep: a later prep time pushes the sleep start and the wake time up to it,
                    // which keeps start ≤ end ≤ finish.
                    if (record.getEndTime() != null && dateTime.getMillis() > record.getEndTime()) {
                        record.endTime = dateTime.getMillis();
                        ((TextView) parentFragment.rootView.findViewById(R.id.edit_sleep_sleep_date_text)).setText(BaseActivity.dayWeekdayFormat.format(dateTime.getMillis()));
                        ((TextView) parentFragment.rootView.findViewById(R.id.edit_sleep_sleep_time_text)).setText(BaseActivity.timeFormat.format(dateTime.getMillis()));
                    }

                    if (record.getFinishTime() != null && dateTime.getMillis() > record.getFinishTime()) {
                        record.finishTime = dateTime.getMillis();
                        ((TextView) parentFragment.rootView.findViewById(R.id.edit_sleep_wake_date_text)).setText(BaseActivity.dayWeekdayFormat.format(dateTime.getMillis()));
                        ((TextView) parentFragment.rootView.findViewById(R.id.edit_sleep_wake_time_text)).setText(BaseActivity.timeFormat.format(dateTime.getMillis()));
                    }

                    // If the new start equals the sleep start there is no prep, so startTime
                    // becomes null, manual is set and the prompt comes back.
                    record.startTime = dateTime.getMillis();
                    if (record.resolveStart() != null && !record.resolveStart().equals(record.getEndTime())) {
                        ((TextView) parentFragment.rootView.findViewById(R.id.edit_sleep_prep_date_text)).setText(BaseActivity.dayWeekdayFormat.format(dateTime.getMillis()));
                        ((TextView) parentFragment.rootView.findViewById(R.id.edit_sleep_prep_time_text)).setText(BaseActivity.timeFormat.format(dateTime.getMillis()));
                    } else {
                        record.startTime = null;
                        record.manual = true;
                        ((TextView) parentFragment.rootView.findViewById(R.id.edit_sleep_prep_date_text)).setText("");
                        ((TextView) parentFragment.rootView.findViewById(R.id.edit_sleep_prep_time_text)).setText(getResources().getText(R.string.prep_set));
                    }
                    InvidyoApplication.logEvent("SleepChangePrepTimeClick", null);
                    break;
                case 2:
                    // Sleep: a later sleep time pushes the wake time up to it. A sleep time before
                    // the prep start is taken as the next day, so prep at 22:00 on day D and a
                    // pick of 01:30 becomes 01:30 on day D + 1.
                    if (record.getFinishTime() != null && dateTime.getMillis() > record.getFinishTime()) {
                        record.finishTime = dateTime.getMillis();
                        ((TextView) parentFragment.rootView.findViewById(R.id.edit_sleep_wake_date_text)).setText(BaseActivity.dayWeekdayFormat.format(dateTime.getMillis()));
                        ((TextView) parentFragment.rootView.findViewById(R.id.edit_sleep_wake_time_text)).setText(BaseActivity.timeFormat.format(dateTime.getMillis()));
                    }
                    if (record.resolveStart() != null && record.resolveStart() > dateTime.getMillis()) {
                        dateTime = dateTime.plusDays(1);
                    }
                    record.endTime = dateTime.getMillis();
                    ((TextView) parentFragment.rootView.findViewById(R.id.edit_sleep_sleep_date_text)).setText(BaseActivity.dayWeekdayFormat.format(dateTime.getMillis()));
                    ((TextView) parentFragment.rootView.findViewById(R.id.edit_sleep_sleep_time_text)).setText(BaseActivity.timeFormat.format(dateTime.getMillis()));
                    InvidyoApplication.logEvent("SleepChangeSleepTimeClick", null);
                    if (record.resolveStart() != null && !record.resolveStart().equals(record.getEndTime())) {
                        ((TextView) parentFragment.rootView.findViewById(R.id.edit_sleep_prep_date_text)).setText(BaseActivity.dayWeekdayFormat.format(record.resolveStart()));
                        ((TextView) parentFragment.rootView.findViewById(R.id.edit_sleep_prep_time_text)).setText(BaseActivity.timeFormat.format(record.resolveStart()));
                    } else {
                        record.startTime = null;
                        record.manual = true;
                        ((TextView) parentFragment.rootView.findViewById(R.id.edit_sleep_prep_date_text)).setText("");
                        ((TextView) parentFragment.rootView.findViewById(R.id.edit_sleep_prep_time_text)).setText(getResources().getText(R.string.prep_set));
                    }
                    break;
                case 3:
                    // Wake: a time before the sleep start is taken as the next day, so sleep at
                    // 21:00 and a wake pick of 06:30 gives 06:30 the following day.
                    if (record.getEndTime() != null && dateTime.getMillis() < record.getEndTime()) {
                        dateTime = dateTime.plusDays(1);
                    }
                    record.finishTime = dateTime.getMillis();
                    ((TextView) parentFragment.rootView.findViewById(R.id.edit_sleep_wake_date_text)).setText(BaseActivity.dayWeekdayFormat.format(dateTime.getMillis()));
                    ((TextView) parentFragment.rootView.findViewById(R.id.edit_sleep_wake_time_text)).setText(BaseActivity.timeFormat.format(dateTime.getMillis()));
                    InvidyoApplication.logEvent("SleepChangeWakeTimeClick", null);
                    // The prep labels are rewritten after every change so they stay in step with
                    // the session.
                    if (record.resolveStart() != null && !record.resolveStart().equals(record.getEndTime())) {
                        ((TextView) parentFragment.rootView.findViewById(R.id.edit_sleep_prep_date_text)).setText(BaseActivity.dayWeekdayFormat.format(record.resolveStart()));
                        ((TextView) parentFragment.rootView.findViewById(R.id.edit_sleep_prep_time_text)).setText(BaseActivity.timeFormat.format(record.resolveStart()));
                    } else {
                        record.startTime = null;
                        record.manual = true;
                        ((TextView) parentFragment.rootView.findViewById(R.id.edit_sleep_prep_date_text)).setText("");
                        ((TextView) parentFragment.rootView.findViewById(R.id.edit_sleep_prep_time_text)).setText(getResources().getText(R.string.prep_set));
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Time picker that updates the next-day note while the wheels turn, using the same
         * roll-over rules as onTimeSet.
         */
        public final class NextDayTimePickerDialog extends TimePickerDialog {

            public NextDayTimePickerDialog(FragmentActivity activity, TimePickerDialog.OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
                super(activity, R.style.InvidyoTimePicker, listener, hourOfDay, minute, is24HourView);
            }

            @Override
            public final void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                super.onTimeChanged(view, hourOfDay, minute);
                // The note is cleared first, then set again only for the sleep and wake pickers
                // when the time would roll over to the next day.
                DateTime dateTime = new DateTime(parentFragment.editingDay.getMillis()).plusHours(hourOfDay).plusMinutes(minute);
                ((TextView) picker.findViewById(R.id.next_day_text)).setText("");
                switch (FlagUtils.ordinal(pickerType)) {
                    case 2:
                        if (record.resolveStart() != null && (record.resolveStart() > dateTime.getMillis())) {
                            ((TextView) picker.findViewById(R.id.next_day_text)).setText(getResources().getString(R.string.time_in_next_day) +
                                    "(" + BaseActivity.dayWeekdayFormat.format(dateTime.plusDays(1).getMillis()) + ")");
                        } else {
                            ((TextView) picker.findViewById(R.id.next_day_text)).setText("");
                        }
                        break;
                    case 3:
                        if (record.getEndTime() != null && (dateTime.getMillis() < record.getEndTime())) {
                            ((TextView) picker.findViewById(R.id.next_day_text)).setText(getResources().getString(R.string.time_in_next_day) +
                                    "(" + BaseActivity.dayWeekdayFormat.format(dateTime.plusDays(1).getMillis()) + ")");
                        } else {
                            ((TextView) picker.findViewById(R.id.next_day_text)).setText("");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Shows the image at imageIndex from imageUrls for one row, or the empty view when the list is
     * empty. It returns at once when the fragment is not attached.
     */
    public final class ImageRotator implements Runnable {

        public final SleepAnalysisFragment fragment = SleepAnalysisFragment.this;
        public List<Tag> imageUrls;
        public ImageView imageView;
        public int imageIndex;
        public ProgressBar progressBar;
        public ImageView placeholderView;
        public RelativeLayout emptyView;
        public TextView captionView;
        public List<Session> sleepRecords;

        public ImageRotator(List<Session> sleepRecords, List<Tag> imageUrls, ImageView imageView, ProgressBar progressBar, ImageView placeholderView, RelativeLayout emptyView, TextView captionView) {
            this.imageUrls = imageUrls;
            this.imageView = imageView;
            this.imageIndex = 0;
            this.progressBar = progressBar;
            this.placeholderView = placeholderView;
            this.emptyView = emptyView;
            this.captionView = captionView;
            this.sleepRecords = sleepRecords;
        }

        @Override
        public final void run() {
            if (!isAdded()) return;
            try {
                if (imageUrls.size() == 0) {
                    placeholderView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.INVISIBLE);
                    captionView.setVisibility(View.GONE);
                    return;
                }
                // An index past the end wraps back to the first image.
                if (imageIndex > imageUrls.size() - 1) imageIndex = 0;
                // The start time is passed to the load callback together with this rotator.
                Long startedAt = System.currentTimeMillis();
                getInvidyoActivity().sessionHelper.loadWithCallback("https://app.example/vms/" + imageUrls.get(imageIndex).label, imageView, false, new CaptionUpdateCallback(this, startedAt));
            } catch (LoadException e) {
            }
        }
    }

    /**
     * Saves the session: a set createdAt sends an update, otherwise a create. On "success" it
     * reloads the data and closes the edit panel, and the reload hides the spinner later; any
     * other result hides the spinner here.
     */
    public final class SaveSleepTask extends BaseAsyncTask<String, Void, String> {
        public final Session session;

        public SaveSleepTask(Session session) {
            this.session = session;
        }

        @Override
        public final String doInBackground(String... params) {
            try {
                Looper.prepare();
            } catch (Exception e) {
            }
            try {
                return session.createdAt != null ? InvidyoApi.updateSleepLog(getWatchCameraActivity(), session) :
                        InvidyoApi.createSleepLog(getWatchCameraActivity(), session);
            } catch (LoadException e) {
                // A LoadException is reported as failure, so only the spinner is hidden.
                return "failure";
            }
        }

        @Override
        public final void onPostExecute(String result) {

            if ("success".equals(result)) {
                try {
                    BaseActivity activity = getWatchCameraActivity();
                    LoadSleepDataTask task = new LoadSleepDataTask();
                    activity.addTask(task);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

                    hideEditPanel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    getWatchCameraActivity().hideDownloadSpinner();
                } catch (LoadException e) {
                }
            }
            super.onPostExecute(result);
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            try {
                getWatchCameraActivity().showDownloadSpinner();
            } catch (LoadException e) {
            }
        }
    }

    /**
     * Sends the session to the API's delete call and reloads on "success". Unlike the save task,
     * it leaves the edit panel as it is.
     */
    public final class UpdateSleepTask extends BaseAsyncTask<String, Void, String> {
        public final Session session;

        public UpdateSleepTask(Session session) {
            this.session = session;
        }

        @Override
        public final String doInBackground(String... params) {
            try {
                Looper.prepare();
            } catch (Exception e) {
            }
            try {
                return InvidyoApi.deleteSleepLog(getWatchCameraActivity(), session);
            } catch (LoadException e) {
                return "failure";
            }
        }

        @Override
        public final void onPostExecute(String result) {

            // On success the spinner stays until the new load task hides it in its onPostExecute.
            if ("success".equals(result)) {
                try {
                    BaseActivity activity = getWatchCameraActivity();
                    LoadSleepDataTask task = new LoadSleepDataTask();
                    activity.addTask(task);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    getWatchCameraActivity().hideDownloadSpinner();
                } catch (LoadException e) {
                }
            }
            super.onPostExecute(result);
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            try {
                getWatchCameraActivity().showDownloadSpinner();
            } catch (LoadException e) {
            }
        }
    }
}
