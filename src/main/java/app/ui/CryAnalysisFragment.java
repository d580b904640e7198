/*
 * Shows cry or motion event statistics for the current camera resource as a duration bar chart, a
 * count bar chart and a heat table of 24 hours by 7 days, with a daily or weekly period, a day
 * offset into the past, and promo and advert panels. onCreateView binds the views, wires the
 * buttons and starts a LoadDataTask. That task fetches raw buckets in the background and merges
 * them into hourly summaryData and daily detailData, then stores both on the main thread and calls
 * computeTotals and fillAnalysisTable. Period, zoom and table switches only change mode fields and
 * rerun those methods on the stored data, while the date arrows and the type toggle start a new
 * load.
 */
package app.ui;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.islamkhsh.CardSliderViewPager;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BubbleData;
import com.github.mikephil.charting.data.BubbleDataSet;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.jobs.MoveViewJob;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import app.api.BaseAsyncTask;
import app.api.InvidyoApi;
import app.api.LoadException;
import app.chart.InvidyoCombinedChartRenderer;
import app.model.Attribute;
import app.model.SortedItems;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;
import tr.com.obbetec.invidyo.utils.chart.InvidyoCombinedChart;

/**
 * The mode fields period, zoomMode, tableMode, dateOffset, rangeHours and dataType are read when
 * computeTotals, fillAnalysisTable, bucketIndexOf, setupChart and the formatters run. Changing one
 * therefore has no visible effect until those methods are called again.
 */
public class CryAnalysisFragment extends BaseFragment {
    /**
     * The daily period charts hourly slots 1 to 24 and the weekly period charts daily slots 1 to
     * 7. bucketIndexOf, computeTotals and HourAxisFormatter all switch on this value.
     */
    static final int PERIOD_DAILY = 1;
    static final int PERIOD_WEEKLY = 2;
    /**
     * Zoom only matters in the daily period. Compact shows at most 10 x units at a time with
     * scrolling, while full fits every bar on screen and turns touch off.
     */
    static final int ZOOM_MODE_COMPACT = 1;
    static final int ZOOM_MODE_FULL = 2;
    /**
     * Selects what the heat table colours and prints in each cell: the bucket average in duration
     * mode, or the bucket total in count mode.
     */
    static final int TABLE_MODE_DURATION = 1;
    static final int TABLE_MODE_COUNT = 2;

    public static final int ZERO;
    public int period = PERIOD_WEEKLY;
    public int zoomMode = ZOOM_MODE_FULL;
    public ImageView nextButton;
    public TextView dateRangeText;
    public ImageView prevButton;
    public Button dailyButton;
    public Button weeklyButton;
    public InvidyoCombinedChart countChart;
    public TextView totalCountText;
    public TextView longestDurationText;
    public TextView totalDurationUnitText;
    public TextView totalDurationText;
    public TextView longestDurationUnitText;
    public Button countButton;
    public Button durationButton;
    public Button narrowWideCountButton;
    public Button narrowWideDurationButton;
    public InvidyoCombinedChart durationChart;
    /**
     * Sent with every analysis request. The toggle_type button flips it between CRY and MOTION,
     * and LoadDataTask derives durations differently for MOTION.
     */
    public InvidyoApi.EventType dataType = InvidyoApi.EventType.CRY;
    /**
     * Passed unchanged to the analysis request in LoadDataTask. intervalMinutes further below is
     * sent in seconds, 60 × 60 = 3600.
     */
    public final Long intervalMillis = 120000L;
    /**
     * Number of days back from today that the shown window ends on, so 0 means the window ends
     * today. The next arrow never takes it below 0, and it moves in steps of 7 in the weekly
     * period.
     */
    public Integer dateOffset;
    /**
     * The chained assignment sets both dateOffset and countSum to 0.
     */
    public Integer countSum = dateOffset = 0;
    public Float durationSum;
    /**
     * Chained the same way, so durationSum and longestDuration both start at 0. computeTotals
     * resets all three sums and refills them on each run.
     */
    public Float longestDuration = durationSum = 0.0F;
    public int tableMode = TABLE_MODE_DURATION;
    public RelativeLayout durationPromo;
    public RelativeLayout countPromo;
    public RelativeLayout blockPromo;
    public RelativeLayout tablePromo;
    public RelativeLayout durationSubsPromo;
    public RelativeLayout countSubsPromo;
    public RelativeLayout blockSubsPromo;
    public RelativeLayout tableSubsPromo;
    public final int intervalMinutes = 60;
    /**
     * Hours of history the resource may analyse, set from analysisHours in onCreateView to 4, 24,
     * 168 or 720. At 4 or less, older hours count as locked: LoadDataTask marks them,
     * computeTotals draws them as placeholder bars and fillAnalysisTable leaves their cells blank.
     */
    public int rangeHours = 4;
    /**
     * rawResults, summaryData and detailData are replaced together in onPostExecute after each
     * successful load, and set to null by the type toggle. summaryData is keyed by hour start and
     * detailData by local midnight.
     */
    public ArrayList rawResults = new ArrayList<>();
    public SortedItems summaryData = null;
    public SortedItems detailData = null;
    /**
     * A single instance, so that removeCallbacks in the date arrow handlers can cancel a reload
     * that is still waiting to run.
     */
    public final RefreshDataRunnable refreshRunnable = new RefreshDataRunnable();
    /**
     * Both formats print whole numbers. DecimalFormat rounds half-even by default, so 2.5 prints
     * as 2 and 3.5 as 4.
     */
    public final DecimalFormat secondsFormat = new DecimalFormat("###");
    public final DecimalFormat minutesFormat;
    /**
     * The duration formatters below share one split. A value under 100 is printed as seconds, and
     * from 100 up it is divided by 60 and printed as minutes.
     */
    public final ValueFormatter durationAxisFormatter;
    public final ValueFormatter barDurationFormatter;
    public final ValueFormatter durationLabelFormatter;
    public final DurationLabelFormatter shortDurationLabelFormatter;
    public final ValueFormatter countLabelFormatter;
    public final ValueFormatter countBarLabelFormatter;

    static {
        ZERO = 0;
    }

    public CryAnalysisFragment() {
        this.minutesFormat = new DecimalFormat("###");
        Calendar.getInstance().get(6);
        // Labels the bar values in the duration chart. Example: 90 gives "90" plus the short
        // seconds string, while 150 gives 150 / 60 = 2.5, printed "2", plus the short minutes
        // string.
        this.durationAxisFormatter = new ValueFormatter() {

            @Override
            public final String getFormattedValue(float value) {
                return value < 100f
                        ? String.format("%s", secondsFormat.format(value))
                        + InvidyoApplication.instance.getResources().getString(R.string.seconds_short)
                        : String.format("%s", minutesFormat.format(value / 60.0F))
                        + InvidyoApplication.instance.getResources().getString(R.string.minutes_short);
            }
        };
        // Used for right-axis labels and bubble value labels in the duration chart. It matches the
        // formatter above, but a zero value yields an empty string and the alternative short unit
        // strings are used.
        this.barDurationFormatter = new ValueFormatter() {

            @Override
            public final String getFormattedValue(float value) {
                return (value == 0) ? ""
                        : ((value < 100)
                        ? (
                        String.format("%s", secondsFormat.format(value))
                                + InvidyoApplication.instance.getResources().getString(R.string.seconds_short_2)
                )
                        : (
                        String.format("%s", minutesFormat.format(value / 60.0F))
                                + InvidyoApplication.instance.getResources().getString(R.string.minutes_short_2)));
            }
        };
        // Returns the number only. shortDurationLabelFormatter supplies the unit, and both use the
        // 100 threshold, so number and unit always agree.
        this.durationLabelFormatter = new ValueFormatter() {

            @Override
            public final String getFormattedValue(float value) {
                return value < 100f
                        ? String.format("%s", secondsFormat.format(value))
                        : String.format("%s", minutesFormat.format(value / 60.0F));
            }
        };
        this.shortDurationLabelFormatter = new DurationLabelFormatter();
        // Formats counts. secondsFormat is used here only as a whole-number format.
        this.countLabelFormatter = new ValueFormatter() {

            @Override
            public final String getFormattedValue(float value) {
                return String.format("%s", secondsFormat.format(value));
            }
        };
        // Same as countLabelFormatter, but blank for zero, so empty bubbles carry no label.
        this.countBarLabelFormatter = new ValueFormatter() {

            @Override
            public final String getFormattedValue(float value) {
                return (value == 0) ? "" : String.format("%s", secondsFormat.format(value));
            }
        };
    }

    /**
     * Styles a switch button as active. The padding is cleared because deselectButton adds padding
     * on one side.
     */
    public final void selectButton(Button button) {
        button.setPadding(0, 0, 0, 0);
        button.setBackground(this.getResources()
                .getDrawable(R.drawable.analysis_switch_selected_bg));
        button.setTextColor(this.getResources().getColor(R.color.text_on_picture));
    }

    /**
     * Styles a switch button as inactive and pads it by the switch radius on the right when
     * rightRounded is true, otherwise on the left. The daily and count buttons are always passed
     * true, and the weekly and duration buttons false.
     */
    public final void deselectButton(Button button, boolean rightRounded) {
        if (rightRounded) {
            button.setPadding(
                    0,
                    0,
                    InvidyoApplication.instance.getResources()
                            .getDimensionPixelSize(R.dimen.analysis_switch_button_radius),
                    0);
        } else {
            button.setPadding(
                    this.getResources()
                            .getDimensionPixelSize(R.dimen.analysis_switch_button_radius),
                    0,
                    0,
                    0);
        }

        button.setBackground(
                this.getResources()
                        .getDrawable(R.drawable.analysis_switch_unselected_bg));
        button.setTextColor(
                this.getResources()
                        .getColor(R.color.top_menu_gradient_2));
    }

    /**
     * Draws one chart from two BarEntry lists. dataPoints are the value bars for unlocked slots
     * and backgroundBars the placeholder bars for locked ones. y2Axis picks colours and
     * formatters: computeTotals passes 1 for the duration chart and 2 for the count chart. Every
     * value entry is drawn twice, as a bar and as a bubble with the same x and y. The bubble size
     * equals the bar width, and a custom combined renderer is installed before the data is set.
     */
    public final void setupChart(
            InvidyoCombinedChart chart,
            ArrayList dataPoints,
            ArrayList backgroundBars,
            int y2Axis
    ) {
        // Clear any highlight left over from the previous data
        chart.clear();
        chart.invalidate();
        // A new renderer is created on each call and bound to this chart's animator and viewport.
        chart.setRenderer(new InvidyoCombinedChartRenderer(chart, chart.getAnimator(), chart.getViewPortHandler()));
        // Bar width in x units: 0.6 for weekly, 0.95 for daily at full zoom and 0.7 for daily
        // compact. The same number becomes the bubble size, because size normalising is turned off
        // further down.
        float barWidth;
        if (this.period != PERIOD_WEEKLY) {
            if (this.zoomMode == ZOOM_MODE_FULL) {
                barWidth = 0.95f;
            } else {
                barWidth = 0.7f;
            }
        } else {
            barWidth = 0.6f;
        }

        // Both lists are wrapped as bar data sets. Their order in the BarData built below is value
        // bars first, then placeholders.
        BarDataSet xAxisGrid = new BarDataSet(dataPoints, "");
        BarDataSet combinedSet = new BarDataSet(backgroundBars, "");
        // transparentBars gets one bubble per value entry. Its colour list starts with one
        // transparent colour and then gains one colour per entry: the chart's bar colour when the
        // value is positive, transparent otherwise.
        ArrayList transparentBars = new ArrayList();
        ArrayList<Integer> transparentColors = new ArrayList<>();
        transparentColors.add(getResources()
                .getColor(R.color.transparent));
        // maxValue ends as the highest positive y. allZero stays true when no entry is above zero,
        // including when the list is empty.
        float maxValue = 0.0f;
        boolean allZero = true;
        for (BarEntry entry : (ArrayList<BarEntry>) dataPoints) {
            float value = entry.getY();

            if (value > 0 && value > maxValue) {
                maxValue = value;
                allZero = false;
            }

            if (value > 0) {
                if (y2Axis == 2) {
                    transparentColors.add(
                            getResources().getColor(R.color.count_graph_bar_color)
                    );
                } else {
                    if (y2Axis == 1) {
                        transparentColors.add(
                                getResources().getColor(R.color.value_graph_bar_color)
                        );
                    }
                }
            } else {
                transparentColors.add(
                        getResources().getColor(R.color.transparent)
                );
            }

            transparentBars.add(
                    new BubbleEntry(entry.getX(), entry.getY(), barWidth)
            );
        }
        BubbleDataSet backgroundDataSet = new BubbleDataSet(transparentBars, "");
        ArrayList foregroundEntries = new ArrayList();
        // Foreground bubbles are created only for positive placeholder entries, so empty
        // placeholders draw nothing.
        for (BarEntry entry : (ArrayList<BarEntry>) backgroundBars) {
            float value = entry.getY();
            if (value > 0) {
                foregroundEntries.add(new BubbleEntry(entry.getX(), value, barWidth));
            }
        }
        BubbleDataSet foregroundSet = new BubbleDataSet(foregroundEntries, "");

        // The chart is kept at least a quarter of the screen high. A LoadException from the
        // activity lookup just skips this step.
        try {
            chart.setMinimumHeight(getInvidyoActivity().getScreenHeight() / 4);
        } catch (LoadException e) {
        }
        if (y2Axis == 2) {
            xAxisGrid.setColor(getResources().getColor(R.color.count_graph_bar_color));
        } else {
            if (y2Axis == 1) {
                xAxisGrid.setColor(getResources().getColor(R.color.value_graph_bar_color));
            }
        }

        // Placeholder bars use the same zero-cell background colour as the foreground bubbles set
        // further down.
        combinedSet.setColor(getResources().getColor(R.color.analysis_table_zero_bg));

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // HourAxisFormatter turns each x slot into an hour or weekday label, depending on the
        // period at drawing time.
        xAxis.setValueFormatter(new HourAxisFormatter());
        xAxis.setTextColor(getResources().getColor(R.color.top_menu_gradient_1));

        // Only the right axis is shown. The left axis gets a zero minimum here and is disabled a
        // few steps later.
        chart.getAxisRight().setEnabled(true);
        chart.getAxisRight().setDrawZeroLine(true);
        chart.getAxisRight().setAxisMinimum(0.0F);
        chart.getAxisRight().setDrawTopYLabelEntry(true);
        chart.getAxisRight().setAxisLineColor(getResources().getColor(R.color.transparent));
        YAxis axisRight = chart.getAxisRight();
        axisRight.setGridLineWidth(1.5F);
        chart.getAxisRight().setGridColor(getResources().getColor(R.color.seperator_color_1));
        chart.getAxisRight().setTextColor(getResources().getColor(R.color.text_color_2));
        chart.getAxisLeft().setAxisMinimum(0.0F);
        // The axis top gets 10% headroom over the tallest bar, so a maximum of 50 gives an axis of
        // 55. With no positive value the maximum is set to 1, so the axis still has a range.
        if (allZero) {
            chart.getAxisRight().setAxisMaximum(1.0F);
        } else {
            chart.getAxisRight().setAxisMaximum(maxValue / 10.0F + maxValue);
        }

        if (y2Axis == 2) {
            chart.getAxisRight().setValueFormatter(this.countLabelFormatter);
        } else {
            chart.getAxisRight().setValueFormatter(this.barDurationFormatter);
        }

        YAxis axisRightLabels = chart.getAxisRight();
        // Granularity 1 keeps the axis labels at least one unit apart, so counts are never
        // labelled with fractions.
        axisRightLabels.setGranularity(1.0F);
        axisRightLabels.setGranularityEnabled(true);
        // The minimum width keeps the right axis from resizing with label length between redraws.
        chart.getAxisRight().setMinWidth(this.getResources().getDimensionPixelSize(R.dimen.filter_margin));
        chart.getAxisRight().setTextColor(this.getResources().getColor(R.color.top_menu_gradient_1));
        chart.getAxisLeft().setEnabled(false);
        chart.setDescription(null);
        chart.getLegend().setEnabled(false);

        // CombinedData takes the bar data here and the bubble data further down. Both use the x
        // positions carried by the entries.
        CombinedData combinedData = new CombinedData();
        BarData barDataSet = new BarData(xAxisGrid);

        barDataSet.addDataSet(combinedSet);
        barDataSet.setBarWidth(barWidth);

        if (y2Axis == 2) {
            barDataSet.setValueFormatter(this.countLabelFormatter);
        } else {
            barDataSet.setValueFormatter(this.durationAxisFormatter);
        }

        barDataSet.setValueTextSize(10f);
        // Value text takes the same colour as the bars of that chart.
        if (y2Axis == 2) {
            int color = this.getResources().getColor(R.color.count_graph_bar_color);
            for (IBarDataSet dataSet : barDataSet.getDataSets()) {
                dataSet.setValueTextColor(color);
            }
        } else {
            if (y2Axis == 1) {
                int color = this.getResources().getColor(R.color.value_graph_bar_color);
                for (IBarDataSet dataSet : barDataSet.getDataSets()) {
                    dataSet.setValueTextColor(color);
                }
            }
        }

        // Highlighting is disabled on the bar data and again on the chart further down, so taps
        // never mark a bar.
        barDataSet.setHighlightEnabled(false);
        combinedData.setData(barDataSet);
        combinedData.notifyDataChanged();

        // The bubble data holds the value bubbles first and the placeholder bubbles second,
        // mirroring the bar data order.
        BubbleData barLineData = new BubbleData(backgroundDataSet);
        barLineData.addDataSet(foregroundSet);

        backgroundDataSet.setNormalizeSizeEnabled(false);
        backgroundDataSet.setColors(transparentColors);

        foregroundSet.setNormalizeSizeEnabled(false);
        foregroundSet.setDrawValues(false);

        // Bubble value labels are hidden only in the daily period at full zoom. Otherwise they are
        // drawn in the on-picture text colour, with the count or duration formatter that blanks
        // zeros.
        if (this.zoomMode == ZOOM_MODE_FULL && this.period == PERIOD_DAILY
        ) {
            backgroundDataSet.setDrawValues(false);
        } else {
            backgroundDataSet.setValueTextColor(
                    this.getResources().getColor(R.color.text_on_picture)
            );
            if (y2Axis == 2) {
                barLineData.setValueFormatter(this.countBarLabelFormatter);
            } else {
                if (y2Axis == 1) {
                    barLineData.setValueFormatter(this.barDurationFormatter);
                }
            }
        }

        foregroundSet.setColor(
                this.getResources().getColor(R.color.analysis_table_zero_bg)
        );
        // Colours were replaced after construction, so the background bubble set is refreshed
        // before it is added.
        backgroundDataSet.notifyDataSetChanged();
        combinedData.setData(barLineData);
        combinedData.notifyDataChanged();

        // Scaling, pinch and double-tap zoom are off, as are drag and tap highlights. Touch is
        // switched back on only in the compact daily branch below, to allow scrolling.
        chart.setData(combinedData);
        chart.setScaleEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.setHighlightFullBarEnabled(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        chart.invalidate();

        // The visible width is the combined number of value and placeholder entries. In the
        // compact daily view, more than 10 entries are shown 10 at a time and touch stays on for
        // scrolling. The view is then moved to the x of the last value entry: the move is posted
        // if the chart already knows its size, otherwise it is queued with addViewportJob to run
        // once it does.
        if (this.zoomMode == ZOOM_MODE_COMPACT && this.period == PERIOD_DAILY
        ) {
            if (dataPoints.size() + backgroundBars.size() > 10) {
                chart.setVisibleXRange(10.0F, 10.0F);
                chart.setEnabled(true);
                chart.setTouchEnabled(true);
                if (dataPoints.size() > 0) {
                    // Scroll the chart so the most recent entry is visible
                    float lastX =
                            ((BarEntry) dataPoints.get(dataPoints.size() - 1)).getX();
                    ViewPortHandler viewPortHandler = chart.getViewPortHandler();
                    Transformer transformer =
                            chart.getTransformer(YAxis.AxisDependency.LEFT);
                    MoveViewJob zoomJob =
                            MoveViewJob.getInstance(viewPortHandler, lastX, 0.0F, transformer, chart);
                    boolean hasSize = viewPortHandler.hasChartDimens();
                    if (hasSize) {
                        chart.post(zoomJob);
                    } else {
                        chart.addViewportJob(zoomJob);
                    }
                }
            } else {
                // Example: 3 value entries and 1 placeholder give a visible range of 4, so all of
                // them fit without scrolling.
                chart.setVisibleXRange(
                        (float) (dataPoints.size() + backgroundBars.size()),
                        (float) (dataPoints.size() + backgroundBars.size())
                );
            }
        } else {
            // Daily at full zoom and every weekly view fit all entries on screen and turn touch
            // off, so the chart is static.
            if (this.period == PERIOD_DAILY) {
                chart.setVisibleXRange(
                        (float) (dataPoints.size() + backgroundBars.size()),
                        (float) (dataPoints.size() + backgroundBars.size())
                );
                chart.fitScreen();
            } else {
                chart.setVisibleXRange(
                        (float) (dataPoints.size() + backgroundBars.size()),
                        (float) (dataPoints.size() + backgroundBars.size())
                );
                chart.fitScreen();
            }

            chart.setEnabled(false);
            chart.setTouchEnabled(false);
        }
    }

    /**
     * Rebuilds the heat table from scratch on every call and does nothing while the fragment is
     * not attached. It creates 25 rows of 8 cells each: rows 0 to 23 are hours and row 24 holds
     * day labels, while columns 0 to 6 are days and column 7 holds hour labels. tableIndex counts
     * rows and rowIndex counts columns. It then colours and labels the day-by-hour cells from
     * summaryData, and removing all views first discards the labels and click listeners of any
     * earlier build.
     */
    public static void fillAnalysisTable(CryAnalysisFragment fragment) {
        if (fragment.isAdded()) {
            View tableView = fragment.rootView.findViewById(R.id.analysis_table);
            ((TableLayout) tableView).removeAllViews();

            // Both loops are bottom-tested and break after the last index, so rows 0 to 24 and
            // columns 0 to 7 are each built exactly once.
            int tableIndex = 0;
            do {
                TableRow newRow = new TableRow(fragment.getActivity());
                // Width -1 (match parent), height 0 and weight 0.04 make the 25 rows share the
                // table height equally.
                newRow.setLayoutParams(
                        new TableLayout.LayoutParams(-1, 0, 0.04f)
                );
                int rowIndex = 0;
                do {
                    ConstraintLayout cellContainer =
                            new ConstraintLayout(fragment.getActivity());
                    cellContainer.setBackgroundColor(
                            fragment.getResources().getColor(R.color.White)
                    );
                    // Cells outside the bottom label row and the first column get the white border
                    // drawable, which replaces the plain white colour set just above.
                    if (tableIndex != 24 && rowIndex > 0) {
                        cellContainer.setBackgroundResource(R.drawable.table_border_white_bg);
                    }
                    TableRow.LayoutParams cellParams = new TableRow.LayoutParams(0, -1);

                    if (tableIndex == 25) {
                        cellParams.weight = 0.2F;
                    } else {
                        cellParams.weight = 0.1F;
                    }

                    // One dp of padding on each side of the container leaves a thin gap around the
                    // inner cell.
                    cellContainer.setPadding(
                            fragment.getResources().getDimensionPixelSize(R.dimen.one_dp),
                            InvidyoApplication.instance.getResources()
                                    .getDimensionPixelSize(R.dimen.one_dp),
                            InvidyoApplication.instance.getResources()
                                    .getDimensionPixelSize(R.dimen.one_dp),
                            InvidyoApplication.instance.getResources()
                                    .getDimensionPixelSize(R.dimen.one_dp)
                    );
                    cellContainer.setLayoutParams(cellParams);
                    RelativeLayout cell = new RelativeLayout(fragment.getActivity());
                    cell.setLayoutParams(
                            new ConstraintLayout.LayoutParams(-1, -1)
                    );
                    cell.setBackgroundColor(
                            fragment.getResources().getColor(R.color.White)
                    );
                    // Example: with dateOffset 0, column 6 moves back 0 days and shows today, and
                    // column 0 shows 6 days ago. Each column step is a 24-hour shift.
                    if (tableIndex == 24 && rowIndex < 7) {
                        // Bottom row: day labels
                        Calendar calendar = Calendar.getInstance();
                        // Field 10 is Calendar.HOUR, so the shift is counted in hours.
                        calendar.add(
                                10,
                                (fragment.dateOffset + 6 - rowIndex) * -24);
                        TextView label = new TextView(fragment.getActivity());
                        label.setText(
                                BaseActivity.dayWeekdayFormat
                                        .format(Long.valueOf(calendar.getTimeInMillis()))
                        );
                        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F);
                        RelativeLayout.LayoutParams labelParams =
                                new RelativeLayout.LayoutParams(-2, -2);
                        // Rule 13 is RelativeLayout.CENTER_IN_PARENT, which centres the label in
                        // its cell.
                        labelParams.addRule(13);
                        label.setLayoutParams(labelParams);
                        cell.addView(label);
                    } else {
                        if (tableIndex < 24 && rowIndex == 7) {
                            // Last column: hour labels
                            TextView label = new TextView(fragment.getActivity());
                            // Row 13 shows "13:00" in 24-hour format and "1 PM" otherwise. Row 0
                            // shows "00:00" or "12 AM".
                            if (DateFormat.is24HourFormat(InvidyoApplication.instance)) {
                                String hourLabel =
                                        "" + (tableIndex <= 9 ? "0" : "") + tableIndex + ":00";

                                label.setText(hourLabel);
                            } else if (tableIndex == 0) {
                                label.setText("12 AM");
                            } else if (tableIndex < 12) {
                                label.setText(tableIndex + " AM");
                            } else if (tableIndex == 12) {
                                label.setText("12 PM");
                            } else {
                                label.setText((tableIndex - 12) + " PM");
                            }

                            label.setMaxLines(1);
                            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F);
                            RelativeLayout.LayoutParams labelParams =
                                    new RelativeLayout.LayoutParams(-2, -2);
                            labelParams.addRule(13);
                            label.setLayoutParams(labelParams);
                            cell.addView(label);
                        } else {
                            // The remaining day-by-hour cells start empty in the window background
                            // colour. Column 7 of the bottom row stays white.
                            if (rowIndex != 7) {
                                cell.setBackgroundColor(fragment.getResources().getColor(R.color.window_background));
                            }
                        }
                    }

                    // Each cell is a ConstraintLayout holding one RelativeLayout. The colouring
                    // pass below relies on that by reading getChildAt(0) as the inner cell.
                    cellContainer.addView(cell);
                    newRow.addView(cellContainer);
                    if (rowIndex == 7) {
                        break;
                    }
                    rowIndex++;
                } while (true);

                tableView = fragment.rootView.findViewById(R.id.analysis_table);
                ((TableLayout) tableView).addView(newRow);

                // Rows are added in order, so child index n of the table is hour n for n from 0 to
                // 23.
                if (tableIndex == 24) {
                    break;
                }

                tableIndex++;
            } while (true);

            tableView = fragment.rootView.findViewById(R.id.analysis_table);
            TableLayout analysisTable = (TableLayout) tableView;

            Calendar todayCalendar = Calendar.getInstance();
            int todayDayOfYear = todayCalendar.get(Calendar.DAY_OF_YEAR);

            // maxValue is taken over all summary buckets, including those outside the shown week,
            // and scales the cell alpha below. It holds the largest total in count mode or the
            // largest average in duration mode.
            double maxValue = 0.0;
            // summaryData is null until the first load and while the type toggle reloads, and a
            // table tap then only rebuilds the empty grid.
            if (fragment.summaryData != null && fragment.summaryData.elements.size() > 0) {
                Iterator bucketIterator = fragment.summaryData.elements.iterator();
                SortedItems.Bucket bucket;

                while (bucketIterator.hasNext()) {
                    bucket = (SortedItems.Bucket) bucketIterator.next();

                    boolean isCountMode = fragment.tableMode == TABLE_MODE_COUNT;
                    if (isCountMode && bucket.total > maxValue) {
                        maxValue = (double) bucket.total;
                    }

                    boolean isDurationMode = fragment.tableMode == TABLE_MODE_DURATION;
                    if (isDurationMode && bucket.average > maxValue) {
                        maxValue = bucket.average.doubleValue();
                    }
                }

                // A second pass is needed because maxValue must be final before any cell is
                // coloured.
                bucketIterator = fragment.summaryData.elements.iterator();

                while (bucketIterator.hasNext()) {
                    bucket = (SortedItems.Bucket) bucketIterator.next();

                    Calendar bucketCalendar = Calendar.getInstance();
                    bucketCalendar.setTimeInMillis(bucket.key);
                    int dayOfYear = bucketCalendar.get(Calendar.DAY_OF_YEAR);
                    // Column = dateOffset + 6 - days between today and the bucket day, taken from
                    // the local midnights of both days. With dateOffset 0, a bucket from yesterday
                    // lands in column 5.
                    int dayDifference = (int) Math.round((truncateToDay(fragment, todayCalendar.getTimeInMillis())
                            - truncateToDay(fragment, bucket.key)) / 86400000.0);
                    int dayIndex = fragment.dateOffset + 6 - dayDifference;
                    // Buckets outside the seven shown days are skipped.
                    if (dayIndex >= 0 && dayIndex < 7) {
                        // The row is chosen by the bucket's local hour of day, from 0 to 23,
                        // matching the hour rows built above.
                        TableRow tableRow = (TableRow) analysisTable.getChildAt(bucketCalendar.get(Calendar.HOUR_OF_DAY));

                        ConstraintLayout childLayout =
                                (ConstraintLayout) tableRow.getChildAt(fragment.dateOffset + 6 - dayDifference);

                        // The green colour is converted to HSV so that only its alpha changes with
                        // the value.
                        float[] hsvColor = new float[3];
                        Color.colorToHSV(fragment.getResources().getColor(R.color.Green), hsvColor);
                        int opacity;

                        // Cell alpha scales from 64 to 255 with the value
                        boolean isDurationModeActive = fragment.tableMode == TABLE_MODE_DURATION;
                        if (isDurationModeActive && bucket.average > 0.0) {
                            // Example: an average of 30 with maxValue 120 gives 30 × 191 / 120 +
                            // 64 = 111.75, cast to 111. The largest value gets 255.
                            opacity = (int) (bucket.average * 191.0 / maxValue + 64.0);
                        } else {
                            boolean isCountModeActive = fragment.tableMode == TABLE_MODE_COUNT;
                            if (isCountModeActive) {
                                if (bucket.total > 0) {
                                    opacity =
                                            (int) (bucket.total * 191 / maxValue + 64.0);
                                } else {
                                    // A zero total, or a non-positive average in duration mode,
                                    // gives alpha 0, and the cell then shows a dash instead of a
                                    // value.
                                    opacity = 0;
                                }
                            } else {
                                opacity = 0;
                            }
                        }

                        if (childLayout != null) {
                            // When rangeHours is 4 or less, a bucket whose selected flag is true
                            // or unset is a locked hour. Its cell is made transparent and gets no
                            // label and no click listener.
                            if (fragment.rangeHours <= 4 && (bucket.selected != null ? bucket.selected : true)
                            ) {
                                childLayout.setBackgroundColor(fragment.getResources().getColor(R.color.transparent));
                                childLayout.getChildAt(0)
                                        .setBackgroundColor(fragment.getResources().getColor(R.color.transparent)
                                        );
                            } else {
                                // Unlocked cells get a white frame and a background inner cell
                                // before any value colour is applied.
                                childLayout.setBackgroundColor(
                                        fragment.getResources().getColor(R.color.White)
                                );
                                childLayout.getChildAt(0)
                                        .setBackgroundColor(
                                                fragment.getResources().getColor(R.color.window_background)
                                        );
                                if (opacity > 0) {
                                    childLayout.getChildAt(0)
                                            .setBackgroundColor(
                                                    Color.HSVToColor(opacity, hsvColor)
                                            );
                                    TextView valueLabel =
                                            new TextView(fragment.getContext());
                                    valueLabel.setGravity(Gravity.CENTER);
                                    valueLabel.setTextColor(fragment.getResources().getColor(R.color.text_on_picture));
                                    valueLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F);
                                    RelativeLayout.LayoutParams labelParams =
                                            new RelativeLayout.LayoutParams(-2, -2);
                                    labelParams.addRule(13);
                                    valueLabel.setLayoutParams(labelParams);
                                    boolean showDurationMode = fragment.tableMode == TABLE_MODE_DURATION;
                                    if (showDurationMode) {
                                        // Duration labels switch units at 180 here, not at 100 as
                                        // in the chart formatters. For example, 150 prints as
                                        // "150" with the seconds unit and 240 as "4" with the
                                        // minutes unit.
                                        valueLabel.setText(
                                                bucket.average.doubleValue() < 180.0
                                                        ? (
                                                        String.format("%s", fragment.secondsFormat.format(bucket.average)
                                                        ) + InvidyoApplication.instance.getResources().getString(R.string.seconds_short)
                                                )
                                                        : (
                                                        String.format("%s",
                                                                fragment.minutesFormat.format(bucket.average.doubleValue()
                                                                        / 60.0)) + InvidyoApplication.instance.getResources().getString(R.string.minutes_short
                                                        )
                                                )
                                        );
                                    } else {
                                        // Count mode prints the raw total with no formatting.
                                        valueLabel.setText(String.valueOf(bucket.total));
                                    }

                                    ((RelativeLayout) childLayout.getChildAt(0)).addView(
                                            valueLabel
                                    );
                                } else {
                                    childLayout.getChildAt(0)
                                            .setBackgroundColor(
                                                    fragment.getResources().getColor(R.color.window_background)
                                            );
                                    // Empty cells get a dash in the same colour as their
                                    // background.
                                    TextView dashLabel = new TextView(fragment.getContext());
                                    dashLabel.setGravity(Gravity.CENTER);
                                    dashLabel.setTextColor(
                                            fragment.getResources().getColor(R.color.window_background)
                                    );
                                    RelativeLayout.LayoutParams labelParams =
                                            new RelativeLayout.LayoutParams(-2, -2);
                                    labelParams.addRule(13);
                                    dashLabel.setLayoutParams(labelParams);
                                    dashLabel.setText("-");

                                    ((RelativeLayout) childLayout.getChildAt(0)).addView(
                                            dashLabel
                                    );
                                }

                                // Every unlocked cell, whether it shows a value or a dash, gets an
                                // AnalysisEventClickListener built from the fragment and its
                                // bucket.
                                childLayout.getChildAt(0)
                                        .setOnClickListener(new AnalysisEventClickListener(fragment, bucket));
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Returns local midnight of the timestamp's day. The fragment argument is not read.
     */
    public static Long truncateToDay(CryAnalysisFragment fragment, Long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Builds the entry lists for both charts and passes them to setupChart. Buckets come from
     * detailData in the weekly period and summaryData in the daily period. Each bucket's x is its
     * bucketIndexOf slot, and only slots 1 to 7 (weekly) or 1 to 24 (daily) are kept. Unlocked
     * buckets become value bars, while locked ones (when rangeHours is 4 or less) become
     * placeholder bars. It then writes the total count, total duration and longest duration texts,
     * returning before any view is touched while either data set is null.
     */
    public static void computeTotals(CryAnalysisFragment fragment) {
        ArrayList countEntries = new ArrayList();
        ArrayList durationPlaceholders = new ArrayList();
        ArrayList totalLasts = new ArrayList();
        ArrayList totalBars = new ArrayList();
        // The sums are reset before the null check, so the fields read zero whenever no data is
        // loaded.
        fragment.longestDuration = fragment.durationSum = 0.0F;
        fragment.countSum = 0;

        boolean hasFlag = fragment.detailData == null || fragment.summaryData == null;
        if (hasFlag) {
            return;
        }

        boolean periodWeekly = fragment.period == PERIOD_WEEKLY;
        // Weekly charts need per-day buckets, so detailData is used; daily charts use the per-hour
        // summaryData.
        SortedItems activeData = periodWeekly ? fragment.detailData : fragment.summaryData;

        float maxDuration = 0.0f;
        float maxTotal = 0.0f;
        Iterator iterator = activeData.elements.iterator();
        while (iterator.hasNext()) {
            SortedItems.Bucket bucket = (SortedItems.Bucket) iterator.next();
            // A bucket is skipped here when rangeHours is 4 or less and its selected flag is true
            // or unset, meaning a locked hour. With a larger range, every bucket inside the window
            // is kept.
            boolean showAll = fragment.rangeHours <= 4;
            boolean hiddenBucket = showAll && (bucket.selected != null ? bucket.selected : true);
            int index;
            // Example for the daily period with dateOffset 0: the current hour maps to slot 24,
            // five hours earlier to 19, and 24 hours earlier to 0, which is dropped.
            if (!hiddenBucket &&
                    (index = fragment.bucketIndexOf(bucket.key)) >= 1 &&
                    (fragment.period != PERIOD_WEEKLY || index <= 7) &&
                    (fragment.period != PERIOD_DAILY || index <= 24)) {
                // A bucket with no average counts as 0 duration but still adds its total to the
                // count chart.
                boolean hasValue = bucket.average != null;
                float duration = hasValue ? bucket.average.floatValue() : 0.0f;
                fragment.durationSum = duration + fragment.durationSum;

                // longestDuration is the largest single bucket average in the window, while
                // durationSum adds all of them.
                hasValue = fragment.longestDuration < duration;
                if (hasValue) {
                    fragment.longestDuration = duration;
                }

                // totalLasts feeds the duration chart and countEntries feeds the count chart.
                totalLasts.add(new BarEntry(index, duration));
                hasValue = duration > maxDuration;
                if (hasValue) {
                    maxDuration = duration;
                }

                // countSum adds the totals of the buckets that get a value bar.
                fragment.countSum = fragment.countSum + bucket.total;
                countEntries.add(new BarEntry(index, bucket.total));
                hasValue = (float) bucket.total > maxTotal;
                if (hasValue) {
                    maxTotal = (float) bucket.total;
                }
            }
        }

        activeData = periodWeekly ? fragment.detailData : fragment.summaryData;

        // Placeholder bars for hours outside the available range
        iterator = activeData.elements.iterator();
        SortedItems.Bucket bucket;
        while (iterator.hasNext()) {
            bucket = (SortedItems.Bucket) iterator.next();
            boolean showAll = fragment.rangeHours <= 4;
            // This test is the exact opposite of the one above, so each in-window bucket lands in
            // either the value lists or the placeholder lists, never both. With rangeHours above
            // 4, no placeholders are made at all.
            boolean hiddenBucket = !showAll || (bucket.selected != null && !bucket.selected);
            int index;
            if (!hiddenBucket &&
                    (index = fragment.bucketIndexOf(bucket.key)) >= 1 &&
                    (fragment.period != PERIOD_WEEKLY || index <= 7) &&
                    (fragment.period != PERIOD_DAILY || index <= 24)) {
                // Placeholders are half as high as the tallest value bar, or 0.5 when every value
                // is 0. For example, a tallest duration of 120 gives placeholders of 60.
                durationPlaceholders.add(new BarEntry(index, maxDuration == 0.0f ? 0.5f : maxDuration / 2.0F));
                totalBars.add(new BarEntry(index, maxTotal == 0.0f ? 0.5f : maxTotal / 2.0F));
            }
        }

        // An exception from either chart setup is ignored, so the summary texts below are still
        // written.
        try {
            fragment.setupChart(fragment.durationChart, totalLasts, durationPlaceholders, 1);
            fragment.setupChart(fragment.countChart, countEntries, totalBars, 2);
        } catch (Exception e) {
        }

        // The number and its unit come from two formatters that share the 100 threshold: 130
        // seconds shows as "2" with the minutes unit.
        fragment.longestDurationText.setText(
                String.valueOf(fragment.durationLabelFormatter.getFormattedValue(fragment.longestDuration))
        );
        fragment.totalDurationText.setText(
                String.valueOf(fragment.durationLabelFormatter.getFormattedValue(fragment.durationSum.floatValue()))
        );
        fragment.longestDurationUnitText.setText(
                String.valueOf(fragment.shortDurationLabelFormatter.getFormattedValue(fragment.longestDuration))
        );
        fragment.totalDurationUnitText.setText(
                String.valueOf(fragment.shortDurationLabelFormatter.getFormattedValue(fragment.durationSum.floatValue()))
        );
        // The count is shown as a plain integer.
        fragment.totalCountText.setText(String.valueOf(fragment.countSum));
    }

    /**
     * Flips between compact and full zoom and logs which way it went. Both zoom buttons get the
     * label for the next action: zoom in while at full zoom, zoom out while compact. It then shows
     * the spinner and posts a RefreshChartRunnable on the fragment's handler, starting no load
     * itself.
     */
    public static void toggleZoom(CryAnalysisFragment fragment) {
        if (fragment.zoomMode == ZOOM_MODE_FULL) {
            fragment.zoomMode = ZOOM_MODE_COMPACT;
            InvidyoApplication.logEvent("AnalysisViewZoomInClick", null);
        } else {
            fragment.zoomMode = ZOOM_MODE_FULL;
            InvidyoApplication.logEvent("AnalysisViewZoomOutClick", null);
        }

        boolean fullMode = fragment.zoomMode == ZOOM_MODE_FULL;
        String zoomLabel = fullMode
                ? fragment.getResources().getString(R.string.zoom_in)
                : fragment.getResources().getString(R.string.zoom_out);

        fragment.narrowWideCountButton.setText(zoomLabel);
        fragment.narrowWideDurationButton.setText(zoomLabel);

        try {
            WatchCameraActivity activity = fragment.getWatchCameraActivity();
            activity.showDownloadSpinner();
        } catch (LoadException exception) {
        }

        fragment.handler.post(new RefreshChartRunnable(fragment));
    }

    /**
     * Decides whether and how the advert is shown for a subscription state. A TRIAL advert is
     * hidden if the lastCryAdvert time in the activity's private preferences is under 24 hours
     * (86,400,000 ms) old. A DATA_NO_SUBS advert is hidden if lastNoSubCryAdvert is under 30
     * minutes old. Otherwise the showing is logged and one advert card is built. For any state
     * whose ordinal is not 3, the cards are placed in the advert panel and a SubscriptionCheckTask
     * is registered with the host activity and started on the thread pool.
     */
    public final void showAdvert(
            BaseFragment.SubscriptionState subscriptionState,
            String trialRemaining
    ) {
        // Stays 0 for every state except TRIAL, so the 24-hour test in the last branch passes for
        // them.
        Long lastShownTimestamp = 0L;

        if (subscriptionState.equals(BaseFragment.SubscriptionState.TRIAL)) {
            SharedPreferences prefs =
                    getActivity().getPreferences(0);

            lastShownTimestamp = prefs.getLong("lastCryAdvert", 0L);

            if (lastShownTimestamp != null &&
                    lastShownTimestamp > System.currentTimeMillis() - 86400000L
            ) {
                // Hiding the panel and returning skips the event log and all card setup.
                rootView.findViewById(R.id.advert_panel)
                        .setVisibility(View.GONE);
                return;
            }
        }

        if (subscriptionState.equals(BaseFragment.SubscriptionState.DATA_NO_SUBS)) {
            SharedPreferences prefs =
                    getActivity().getPreferences(0);

            Long lastNoSubShownTimestamp = prefs.getLong("lastNoSubCryAdvert", 0L);

            if (lastNoSubShownTimestamp != null &&
                    lastNoSubShownTimestamp > System.currentTimeMillis() - 30 * 60 * 1000L
            ) {
                rootView.findViewById(R.id.advert_panel)
                        .setVisibility(View.GONE);
                return;
            }
        }

        // The state itself is logged as the advertType parameter.
        HashMap eventParams = new HashMap();
        eventParams.put("advertType", subscriptionState);

        InvidyoApplication.logEvent(
                "ShowCryAdvert",
                getHostContext(),
                eventParams
        );

        try {
            ArrayList advertItems = new ArrayList();
            advertItems.add(
                    new Attribute(
                            null,
                            "https://media.example/img/cryBenefit1.jpeg",
                            null,
                            getResources().getString(R.string.advert_cry_1_1),
                            getResources().getString(R.string.advert_cry_1_2)
                    )
            );

            if (subscriptionState.ordinal() != 3) {
                WatchCameraActivity watchCameraActivity = this.getWatchCameraActivity();
                watchCameraActivity.setupAdvertCards(
                        rootView,
                        advertItems,
                        Boolean.TRUE,
                        null,
                        "Cry",
                        subscriptionState.toString()
                );

                // The task gets the advert panel and its card slider, and is registered with the
                // host activity before it starts.
                BaseActivity hostActivity = (WatchCameraActivity) this.getHostActivity();
                BaseFragment.SubscriptionCheckTask subscriptionTask =
                        new BaseFragment.SubscriptionCheckTask(
                                rootView.findViewById(R.id.advert_panel),
                                null,
                                "Cry",
                                subscriptionState.toString(),
                                (CardSliderViewPager) rootView
                                        .findViewById(R.id.advert_panel)
                                        .findViewById(R.id.advert_cards)
                        );

                hostActivity.addTask(subscriptionTask);
                subscriptionTask.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[0]
                );
            } else if (lastShownTimestamp == null) {
                getActivity()
                        .getPreferences(0)
                        .edit()
                        .putLong("lastCryAdvert", System.currentTimeMillis())
                        .commit();
            } else if (lastShownTimestamp < System.currentTimeMillis() - 86400000L) {
                WatchCameraActivity watchCameraActivity = getWatchCameraActivity();

                String trialEndingMessage =
                        getResources()
                                .getString(
                                        R.string.dont_lose_trial_feature_cry,
                                        trialRemaining
                                );
                watchCameraActivity.showDelayedSheet(
                        this,
                        advertItems,
                        Boolean.TRUE,
                        trialEndingMessage,
                        Boolean.TRUE,
                        "Cry",
                        subscriptionState.toString()
                );
                getActivity()
                        .getPreferences(0)
                        .edit()
                        .putLong("lastCryAdvert", System.currentTimeMillis())
                        .commit();
            }
        } catch (LoadException exception) {
        }
    }

    /**
     * In the daily period, shows one date, dateOffset days back. In the weekly period, shows the
     * seven-day window from dateOffset + 6 days back to dateOffset days back; with offset 7 that
     * is 13 days ago to 7 days ago. Each day is stepped as a 24-hour shift from now.
     */
    public final void updateDateRangeText() {
        if (period != PERIOD_WEEKLY) {
            Calendar current = Calendar.getInstance();
            current.add(Calendar.HOUR, dateOffset * -24);

            dateRangeText.setText(
                    BaseActivity.dayMonthNameFormat
                            .format(Long.valueOf(current.getTimeInMillis()))
            );
        } else {
            Calendar endCalendar = Calendar.getInstance();
            Calendar startCalendar = Calendar.getInstance();

            endCalendar.add(Calendar.HOUR, dateOffset * -24);
            startCalendar.add(Calendar.HOUR, (dateOffset + 6) * -24);

            StringBuilder dateRange = new StringBuilder();
            dateRange.append(
                    BaseActivity.dayMonthNameFormat
                            .format(Long.valueOf(startCalendar.getTimeInMillis()))
            );
            dateRange.append("-");
            dateRange.append(
                    BaseActivity.dayMonthNameFormat
                            .format(Long.valueOf(endCalendar.getTimeInMillis()))
            );

            dateRangeText.setText(dateRange.toString());
        }
    }

    /**
     * Maps a bucket timestamp to its chart x slot, counted from the start of the shown window. The
     * timestamp and now are both cut to the hour, and also to midnight in the weekly period, and
     * the elapsed hours or days are subtracted from the slot count. Daily with dateOffset 1: the
     * slot count is 48, and a bucket 24 hours before the current hour gives 48 - 24 = 24, the last
     * slot. Weekly with offset 0: today gives 7 and six days ago gives 1.
     */
    public final int bucketIndexOf(Long timestamp) {
        Calendar bucketCalendar = Calendar.getInstance();
        bucketCalendar.setTimeInMillis(timestamp);

        if (this.period == PERIOD_WEEKLY) {
            bucketCalendar.set(Calendar.HOUR_OF_DAY, 0);
        }

        bucketCalendar.set(Calendar.MINUTE, 0);
        bucketCalendar.set(Calendar.SECOND, 0);
        bucketCalendar.set(Calendar.MILLISECOND, 0);

        Calendar currentCalendar = Calendar.getInstance();

        if (this.period == PERIOD_WEEKLY) {
            currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
        }

        currentCalendar.set(Calendar.MINUTE, 0);
        currentCalendar.set(Calendar.SECOND, 0);
        currentCalendar.set(Calendar.MILLISECOND, 0);

        long millisDiff = currentCalendar.getTimeInMillis() -
                bucketCalendar.getTimeInMillis();
        long totalSlots;
        long elapsedSlots;

        if (period == PERIOD_WEEKLY) {
            totalSlots = dateOffset + 7;
            // Long division truncates, so only whole elapsed days or hours count.
            elapsedSlots = millisDiff / 86400000L;
        } else {
            totalSlots = (dateOffset * 24) + 24;
            elapsedSlots = millisDiff / 3600000L;
        }

        return (int) (totalSlots - elapsedSlots);
    }

    /**
     * Hides the duration, count and table promos in every case, and shows the block promo only
     * while rangeHours is 4 or less. It runs after each date change and after each period switch.
     */
    public final void updateAdvertVisibility() {
        if (rangeHours <= 4) {
            durationPromo.setVisibility(View.GONE);
            countPromo.setVisibility(View.GONE);
            tablePromo.setVisibility(View.GONE);
            if (rangeHours > 4) {
                blockPromo.setVisibility(View.GONE);
            } else {
                blockPromo.setVisibility(View.VISIBLE);
            }
        } else {
            durationPromo.setVisibility(View.GONE);
            countPromo.setVisibility(View.GONE);
            tablePromo.setVisibility(View.GONE);
            blockPromo.setVisibility(View.GONE);
            return;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait as soon as the fragment is created.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        rootView = inflater.inflate(R.layout.fragment_cry_analysis, container, false);

        try {
            WatchCameraActivity watchCameraActivity = this.getWatchCameraActivity();

            // When the activity has no current resource yet, the fragment returns the inflated
            // layout with no views bound and no listeners set. In that case the activity's
            // refreshData(false, null, null) runs 100 ms later on the fragment's handler.
            boolean hasMissingResource = watchCameraActivity.currentResource == null;
            if (hasMissingResource) {
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            getWatchCameraActivity().refreshData(false, null, null);
                        } catch (LoadException exception) {
                        }
                    }
                }, 100L);
                return rootView;
            }

            watchCameraActivity = this.getWatchCameraActivity();

            // A resource whose stalled flag is false gets the NO_DATA_NO_SUBS advert. A stalled
            // trial resource gets the TRIAL advert with the time left until cacheLimit.
            boolean hasMissingSubscription =
                    !watchCameraActivity.currentResource.stalled;

            if (hasMissingSubscription) {
                this.showAdvert(BaseFragment.SubscriptionState.NO_DATA_NO_SUBS, null);
            } else if (this.getWatchCameraActivity().currentResource.isTrial()) {
                // Time left is cacheLimit minus now, in milliseconds, formatted into the advert
                // text.
                long trialDurationMillis =
                        this.getWatchCameraActivity().currentResource.cacheLimit
                                - System.currentTimeMillis();

                String trialDurationText =
                        InvidyoApi.formatDurationSecondary(trialDurationMillis);

                this.showAdvert(BaseFragment.SubscriptionState.TRIAL, trialDurationText);
            }
        } catch (LoadException exception) {
        }

        try {
            // analysisHours sets the allowed history and the starting view: 4 gives a compact
            // daily view, 24 a full daily view, and 168 or 720 a weekly view. Any other value, or
            // a failure reading it, keeps the field defaults of rangeHours 4, weekly and full
            // zoom.
            Integer analysisHours = this.getWatchCameraActivity().currentResource.analysisHours;

            if (Integer.valueOf(4).equals(analysisHours)) {
                this.rangeHours = 4;
                this.period = PERIOD_DAILY;
                this.zoomMode = ZOOM_MODE_COMPACT;
            } else if (Integer.valueOf(24).equals(analysisHours)) {
                this.rangeHours = 24;
                this.period = PERIOD_DAILY;
                this.zoomMode = ZOOM_MODE_FULL;
            } else if (Integer.valueOf(168).equals(analysisHours)) {
                this.rangeHours = 168;
                this.period = PERIOD_WEEKLY;
                this.zoomMode = ZOOM_MODE_FULL;
            } else if (Integer.valueOf(720).equals(analysisHours)) {
                this.rangeHours = 720;
                this.period = PERIOD_WEEKLY;
                this.zoomMode = ZOOM_MODE_FULL;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        this.blockPromo =
                (RelativeLayout) rootView.findViewById(R.id.cry_analysis_block_promo);
        this.countPromo =
                (RelativeLayout) rootView.findViewById(R.id.cry_analysis_count_promo);
        this.durationPromo =
                (RelativeLayout) rootView.findViewById(R.id.cry_analysis_duration_promo);
        this.tablePromo =
                (RelativeLayout) rootView.findViewById(R.id.cry_analysis_table_promo);
        RelativeLayout tablePromoInner =
                (RelativeLayout) rootView.findViewById(
                        R.id.cry_analysis_table_promo_inner
                );

        this.blockSubsPromo =
                (RelativeLayout) rootView.findViewById(
                        R.id.purchase_subscription_from_block_promo
                );
        this.countSubsPromo =
                (RelativeLayout) rootView.findViewById(
                        R.id.purchase_subscription_from_count_promo
                );
        this.durationSubsPromo =
                (RelativeLayout) rootView.findViewById(
                        R.id.purchase_subscription_from_duration_promo
                );
        this.tableSubsPromo =
                (RelativeLayout) rootView.findViewById(
                        R.id.purchase_subscription_from_table_promo
                );

        this.durationChart =
                (InvidyoCombinedChart) rootView.findViewById(R.id.cry_duration_chart);
        this.countChart =
                (InvidyoCombinedChart) rootView.findViewById(R.id.cry_count_chart);

        // An empty no-data text keeps the charts blank until the first load finishes.
        this.durationChart.setNoDataText("");
        this.durationChart.setVisibility(View.VISIBLE);
        this.countChart.setNoDataText("");
        this.countChart.setVisibility(View.VISIBLE);

        try {
            // Each chart is kept at least a quarter of the screen high, and setupChart sets the
            // same minimum again on each redraw.
            this.durationChart.setMinimumHeight(this.getInvidyoActivity().getScreenHeight() / 4);
            this.countChart.setMinimumHeight(this.getInvidyoActivity().getScreenHeight() / 4);

            if (((WatchCameraActivity) this.getHostActivity()).currentResource != null) {
                ((WatchCameraActivity) this.getHostActivity()).setTitleText(
                        ((WatchCameraActivity) this.getHostActivity()).currentResource.title);
            }
        } catch (LoadException exception) {
        }

        this.durationChart.setNoDataText("");
        this.countChart.setNoDataText("");

        this.prevButton =
                (ImageView) rootView.findViewById(R.id.date_offset_prev_button);
        this.nextButton =
                (ImageView) rootView.findViewById(R.id.date_offset_next_button);
        this.dateRangeText =
                (TextView) rootView.findViewById(R.id.current_date_range_text);
        this.totalCountText =
                (TextView) rootView.findViewById(R.id.total_count);
        this.totalDurationText =
                (TextView) rootView.findViewById(R.id.total_duration);
        this.longestDurationText =
                (TextView) rootView.findViewById(R.id.longest_duration);
        this.totalDurationUnitText =
                (TextView) rootView.findViewById(R.id.total_duration_unit);
        this.longestDurationUnitText =
                (TextView) rootView.findViewById(R.id.longest_duration_unit);
        this.dailyButton =
                (Button) rootView.findViewById(R.id.daily_button);
        this.weeklyButton =
                (Button) rootView.findViewById(R.id.weekly_button);
        this.countButton =
                (Button) rootView.findViewById(R.id.count_button);
        this.durationButton =
                (Button) rootView.findViewById(R.id.duration_button);
        this.narrowWideCountButton =
                (Button) rootView.findViewById(R.id.narrow_wide_count);
        this.narrowWideDurationButton =
                (Button) rootView.findViewById(R.id.narrow_wide_duration);

        // Zoom buttons exist only in the daily period. Their label names the action that a tap
        // performs.
        if (this.period == PERIOD_DAILY) {
            this.narrowWideCountButton.setVisibility(View.VISIBLE);
            this.narrowWideDurationButton.setVisibility(View.VISIBLE);

            if (this.zoomMode == ZOOM_MODE_FULL) {
                this.narrowWideCountButton.setText(this.getResources().getString(R.string.zoom_in));
                this.narrowWideDurationButton.setText(this.getResources().getString(R.string.zoom_in));
            } else {
                this.narrowWideCountButton.setText(this.getResources().getString(R.string.zoom_out));
                this.narrowWideDurationButton.setText(this.getResources().getString(R.string.zoom_out));
            }
        } else {
            this.narrowWideCountButton.setVisibility(View.GONE);
            this.narrowWideDurationButton.setVisibility(View.GONE);
        }

        this.narrowWideCountButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public final void onClick(View it) {
                        toggleZoom(CryAnalysisFragment.this);
                    }

                }
        );
        this.narrowWideDurationButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public final void onClick(View it) {
                        toggleZoom(CryAnalysisFragment.this);
                    }

                }
        );

        // The next arrow is hidden at offset 0, because the window already ends today.
        if (this.dateOffset == 0) {
            this.nextButton.setVisibility(View.INVISIBLE);
        } else {
            this.nextButton.setVisibility(View.VISIBLE);
        }

        // Period and table-mode buttons are styled to match the state chosen above. The padding
        // sides follow the same pairing that the click listeners use.
        if (this.period == PERIOD_WEEKLY) {
            this.selectButton(this.weeklyButton);
            this.deselectButton(this.dailyButton, true);
        } else {
            this.deselectButton(this.weeklyButton, false);
            this.selectButton(this.dailyButton);
        }

        if (this.tableMode == TABLE_MODE_COUNT) {
            this.selectButton(this.countButton);
            this.deselectButton(this.durationButton, false);
        } else {
            this.deselectButton(this.countButton, true);
            this.selectButton(this.durationButton);
        }

        // The period and table-mode buttons rerun computeTotals or fillAnalysisTable on the stored
        // data without reloading.
        this.dailyButton.setOnClickListener(
                new DailyViewClickListener(this)
        );
        this.weeklyButton.setOnClickListener(
                new WeeklyViewClickListener(this)
        );
        this.countButton.setOnClickListener(
                new TableCountClickListener(this)
        );
        this.durationButton.setOnClickListener(
                new TableDurationClickListener(this)
        );
        View toggleTypeButton =
                rootView.findViewById(R.id.toggle_type);
        toggleTypeButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public final void onClick(View it) {
                        // The type toggle alternates between CRY and MOTION and reloads. Clearing
                        // the three results first means computeTotals returns early and
                        // fillAnalysisTable draws an empty grid if either runs before the new data
                        // arrives.
                        InvidyoApi.EventType currentType = dataType;
                        if (currentType.equals(InvidyoApi.EventType.CRY)) {
                            dataType = InvidyoApi.EventType.MOTION;
                        } else if (dataType.equals(InvidyoApi.EventType.MOTION)) {
                            dataType = InvidyoApi.EventType.CRY;
                        }

                        try {
                            rawResults = null;
                            summaryData = null;
                            detailData = null;
                            BaseActivity activity =
                                    getWatchCameraActivity();
                            LoadDataTask loadDataTask =
                                    new LoadDataTask();
                            activity.addTask(loadDataTask);
                            loadDataTask.executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR,
                                    new String[0]
                            );
                        } catch (LoadException e) {
                            e.printStackTrace();
                        }
                    }

                }
        );
        this.nextButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public final void onClick(View it) {
                        InvidyoApplication.logEvent(
                                "AnalysisViewNextIntervalClick",
                                null
                        );
                        // Next moves the window toward today, by 7 days in the weekly period or 1
                        // day in the daily period, and never below 0.
                        if (period == PERIOD_WEEKLY) {
                            dateOffset =
                                    (dateOffset - 7);
                        } else {
                            dateOffset =
                                    (dateOffset - 1);
                        }

                        if (dateOffset < 0) {
                            dateOffset = 0;
                        }

                        // Reload after a short pause so repeated clicks trigger a single load
                        Handler fragmentHandler = handler;
                        fragmentHandler.removeCallbacks(refreshRunnable);
                        fragmentHandler.postDelayed(refreshRunnable, 1000L);

                        // The arrow hides once the window reaches today.
                        if (dateOffset < 1) {
                            nextButton.setVisibility(View.INVISIBLE);
                        }

                        // The date text and promos update at once, but the charts and table change
                        // only when the delayed load completes.
                        updateDateRangeText();
                        updateAdvertVisibility();
                    }

                }
        );
        this.prevButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public final void onClick(View it) {
                        InvidyoApplication.logEvent("AnalysisViewPrevIntervalClick", null);

                        // Previous moves further back with no limit and always reveals the next
                        // arrow.
                        if (period == PERIOD_WEEKLY) {
                            dateOffset = dateOffset + 7;
                        } else {
                            dateOffset = dateOffset + 1;
                        }

                        Handler fragmentHandler = handler;

                        fragmentHandler.removeCallbacks(refreshRunnable);
                        fragmentHandler.postDelayed(refreshRunnable, 1000L);

                        if (dateOffset > 0) {
                            nextButton.setVisibility(View.VISIBLE);
                        }

                        updateDateRangeText();
                        updateAdvertVisibility();
                    }

                }
        );
        // Each subscription promo logs its own event name and then opens the subscription screen.
        this.blockSubsPromo.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public final void onClick(View it) {
                        InvidyoApplication.logEvent("AnalysisViewSubsFromBlockClick", null);
                        openSubscription();
                    }

                }
        );

        this.durationSubsPromo.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public final void onClick(View it) {
                        InvidyoApplication.logEvent("AnalysisViewSubsFromDurationClick", null);
                        openSubscription();
                    }

                }
        );

        this.countSubsPromo.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public final void onClick(View it) {
                        InvidyoApplication.logEvent("AnalysisViewSubsFromCountClick", null);
                        openSubscription();
                    }

                }
        );

        this.tableSubsPromo.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public final void onClick(View it) {
                        InvidyoApplication.logEvent("AnalysisViewSubsFromTableClick", null);
                        openSubscription();
                    }

                }
        );

        // First load for this view. Any failure, including a missing activity, is only printed.
        this.updateDateRangeText();
        this.updateAdvertVisibility();

        try {
            BaseActivity activity = this.getWatchCameraActivity();
            LoadDataTask loadTask = new LoadDataTask();
            activity.addTask(loadTask);
            loadTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    new String[0]
            );
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return rootView;
    }

    @Override
    public final void onPause() {
        super.onPause();
        try {
            WatchCameraActivity watchCameraActivity = this.getWatchCameraActivity();
            // Hides any spinner left by an unfinished load or switch when the fragment is paused.
            watchCameraActivity.hideDownloadSpinner();
        } catch (LoadException exception) {
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            // Nothing is done while the host activity has no resources list or has an empty one.
            if (((WatchCameraActivity) this.getHostActivity()).resources == null) {
                return;
            }
            if (((WatchCameraActivity) this.getHostActivity()).resources.size() <= 0) {
                return;
            }
        } catch (LoadException exception) {
            return;
        }
        try {
            ((WatchCameraActivity) this.getHostActivity()).cameraList =
                    ((WatchCameraActivity) this.getHostActivity()).buildCameraList();
            // The camera-select arrow and its click handler are set up only when more than one
            // camera is listed. Otherwise the arrow is hidden.
            if (((WatchCameraActivity) this.getHostActivity()).cameraList != null
                    && ((WatchCameraActivity) this.getHostActivity()).cameraList.size() > 1) {
                ((WatchCameraActivity) this.getHostActivity())
                        .setMenuArrowVisible(true);
                ((WatchCameraActivity) this.getHostActivity()).titleAndArrowContainer.setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public final void onClick(View it) {
                                try {
                                    ((WatchCameraActivity) getHostActivity()).toggleCameraSelect();
                                } catch (LoadException exception) {
                                }
                            }

                        });
            } else {
                ((WatchCameraActivity) this.getHostActivity())
                        .setMenuArrowVisible(false);
            }
        } catch (Exception exception) {
        }
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Menu setup and toolbar reset are wrapped separately, so a failure in one still lets the
        // other run.
        try {
            ((WatchCameraActivity) getActivity()).refreshMenu();
            ((WatchCameraActivity) getActivity()).showBottomMenu();
            ((WatchCameraActivity) getActivity()).hideSmileButtons();
        } catch (Exception exception) {
        }
        try {
            resetToolbar();
        } catch (Exception exception) {
        }
    }

    /**
     * Starts a new LoadDataTask each time it runs, because an AsyncTask instance can be executed
     * only once. The date arrows post it with a one-second delay.
     */
    public final class RefreshDataRunnable implements Runnable {
        @Override
        public final void run() {
            try {
                BaseActivity activity = CryAnalysisFragment.this.getWatchCameraActivity();
                LoadDataTask loadTask = CryAnalysisFragment.this.new LoadDataTask();
                activity.addTask(loadTask);
                loadTask.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[0]
                );
            } catch (LoadException exception) {
            }
        }
    }

    /**
     * Loads and aggregates analysis data off the main thread. Results go into the task's own
     * fields and are copied to the fragment only in onPostExecute. The task returns the string
     * "success" once data is built. It returns null when there is no current resource, when the
     * request returns null or when it throws LoadException, and in those cases the fragment keeps
     * its previous data.
     */
    public final class LoadDataTask extends BaseAsyncTask {
        private ArrayList loadedResults;
        private SortedItems loadedSummary;
        private SortedItems loadedDetail;

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            try {
                // The spinner is shown before the background work starts, and onPostExecute hides
                // it on every outcome.
                WatchCameraActivity activity = CryAnalysisFragment.this.getWatchCameraActivity();
                activity.showDownloadSpinner();
            } catch (LoadException exception) {
            }
        }

        @Override
        public final Object doInBackground(Object[] params) {
            try {
                // Looper.prepare throws when the pooled thread already has a looper from an
                // earlier task, and that failure is ignored.
                Looper.prepare();
            } catch (Exception e) {
            }

            try {
                WatchCameraActivity watchCameraActivity = CryAnalysisFragment.this.getWatchCameraActivity();
                if (watchCameraActivity.currentResource == null) {
                    return null;
                }

                // The request carries the resource category, the interval in seconds (60 × 60 =
                // 3600), the event type, intervalMillis and dateOffset.
                loadedResults = InvidyoApi.getCryAnalysis(
                        CryAnalysisFragment.this.getWatchCameraActivity().currentResource.category,
                        CryAnalysisFragment.this.intervalMinutes * 60,
                        CryAnalysisFragment.this.dataType,
                        CryAnalysisFragment.this.intervalMillis,
                        CryAnalysisFragment.this.dateOffset,
                        CryAnalysisFragment.this.getWatchCameraActivity()
                );

                if (loadedResults == null) {
                    return null;
                }
            } catch (LoadException e) {
                e.printStackTrace();
                return null;
            }

            // Fresh maps are created on every load. They are filled here on the background thread
            // and handed to the fragment on the main thread in onPostExecute.
            loadedSummary = new SortedItems();
            loadedDetail = new SortedItems();

            // Merge the fetched buckets into hourly (summary) and daily (detail) totals
            for (Object rawResult : loadedResults) {
                for (SortedItems.Bucket bucket : (ArrayList<SortedItems.Bucket>) ((SortedItems) rawResult).elements) {
                    Long bucketKey = bucket.key;

                    // Each raw bucket adds its count and total both to the bucket for its
                    // local-midnight day key in loadedDetail and to the bucket for its own key in
                    // loadedSummary.
                    Long dayKey = truncateToDay(CryAnalysisFragment.this, bucketKey);
                    SortedItems.Bucket detailBucket = loadedDetail.add(dayKey);
                    detailBucket.count += bucket.count;

                    SortedItems.Bucket detailBucket2 = loadedDetail.add(dayKey);
                    detailBucket2.total += bucket.total;

                    // For MOTION, durations are derived from counts at 20 each. A raw count of 3
                    // adds 60 to the day average, the hour average and the hour maximum, while the
                    // day maximum is overwritten with the raw bucket's average.
                    if (CryAnalysisFragment.this.dataType.equals(InvidyoApi.EventType.MOTION)) {
                        SortedItems.Bucket detailBucket3 = loadedDetail.add(dayKey);
                        detailBucket3.average = detailBucket3.average + bucket.count * 20;

                        loadedDetail.add(dayKey).maximum = bucket.average;

                        SortedItems.Bucket summaryBucket = loadedSummary.add(bucketKey);
                        summaryBucket.maximum = summaryBucket.maximum + bucket.count * 20;

                        SortedItems.Bucket summaryBucket3 = loadedSummary.add(bucketKey);
                        summaryBucket3.average = summaryBucket3.average + bucket.count * 20;
                    } else {
                        // For CRY, the raw averages are summed into both the day and the hour, and
                        // the day keeps the largest raw maximum seen.
                        SortedItems.Bucket detailBucket3 = loadedDetail.add(dayKey);
                        detailBucket3.average = bucket.average + detailBucket3.average;

                        if (bucket.maximum > loadedDetail.add(dayKey).maximum) {
                            loadedDetail.add(dayKey).maximum = bucket.maximum;
                        }

                        SortedItems.Bucket summaryBucket = loadedSummary.add(bucketKey);
                        summaryBucket.average = bucket.average + summaryBucket.average;
                    }

                    SortedItems.Bucket summaryBucket2 = loadedSummary.add(bucketKey);
                    summaryBucket2.count += bucket.count;

                    SortedItems.Bucket summaryBucket3 = loadedSummary.add(bucketKey);
                    summaryBucket3.total += bucket.total;
                }
            }

            // calendarStart is the start of the current local hour, and the loops below step back
            // from it hour by hour.
            Calendar calendarStart = Calendar.getInstance();
            calendarStart.set(Calendar.MINUTE, 0);
            calendarStart.set(Calendar.SECOND, 0);
            calendarStart.set(Calendar.MILLISECOND, 0);

            if (CryAnalysisFragment.this.rangeHours <= 4) {
                // Mark hours older than the allowed range as locked
                for (int hoursBack = 0; hoursBack < 840; hoursBack++) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(calendarStart.getTimeInMillis());
                    calendar.add(Calendar.HOUR, hoursBack * -1);

                    // The loop covers 840 hours, which is 35 days. An hour is locked (selected
                    // true) when it starts more than rangeHours + 1 hours before now. With
                    // rangeHours 4 at 14:30 the cut-off is 09:30, so 09:00 is locked and 10:00 is
                    // not.
                    loadedSummary.add(calendar.getTimeInMillis()).selected =
                            calendar.getTimeInMillis()
                                    < System.currentTimeMillis() - (CryAnalysisFragment.this.rangeHours + 1) * 1000L * 60L * 60L;

                    Long dayBucketKey = truncateToDay(CryAnalysisFragment.this, calendar.getTimeInMillis());
                    // A day is marked unlocked (false) as soon as one of its hours falls inside
                    // the range. Days with no such hour keep an unset flag, which computeTotals
                    // treats as locked.
                    Boolean current = loadedDetail.add(dayBucketKey).selected;
                    if ((current == null || current) && calendar.getTimeInMillis()
                            >= System.currentTimeMillis() - (CryAnalysisFragment.this.rangeHours + 1) * 1000L * 60L * 60L) {
                        loadedDetail.add(dayBucketKey).selected = Boolean.FALSE;
                    }
                }
            } else {
                // With a larger range, every hour bucket and day bucket in the walk is created and
                // marked unlocked, so the charts get an entry even for hours with no events.
                // Example: dateOffset 0 walks back 8 × 24 = 192 hours.
                int hoursCount = (CryAnalysisFragment.this.dateOffset + 8) * 24;
                for (int i = 0; i < hoursCount; i++) {
                    Calendar calendarInterval = Calendar.getInstance();
                    calendarInterval.setTimeInMillis(calendarStart.getTimeInMillis());
                    calendarInterval.add(Calendar.HOUR, (CryAnalysisFragment.this.dateOffset + i) * -1);

                    Long timestamp = calendarInterval.getTimeInMillis();
                    Calendar intervalCalendar = Calendar.getInstance();
                    intervalCalendar.setTimeInMillis(timestamp);

                    intervalCalendar.set(Calendar.MINUTE, 0);
                    intervalCalendar.set(Calendar.SECOND, 0);
                    intervalCalendar.set(Calendar.MILLISECOND, 0);

                    Long intervalTimestamp = intervalCalendar.getTimeInMillis();
                    loadedSummary.add(intervalTimestamp);
                    Boolean selectedFlag = loadedSummary.add(intervalTimestamp).selected = Boolean.FALSE;

                    Long dayKey = truncateToDay(CryAnalysisFragment.this, calendarInterval.getTimeInMillis());
                    loadedDetail.add(dayKey);
                    loadedDetail.add(dayKey).selected = selectedFlag;
                }
            }

            return "success";
        }

        @Override
        public final void onPostExecute(Object result) {
            String resultStr = (String) result;

            // The fragment's three results are replaced together, and only on success.
            if ("success".equals(resultStr)) {
                CryAnalysisFragment.this.rawResults = loadedResults;
                CryAnalysisFragment.this.summaryData = loadedSummary;
                CryAnalysisFragment.this.detailData = loadedDetail;
            }
            // Totals, table and main layout are updated only while the fragment is attached. The
            // spinner is hidden on every outcome.
            if (CryAnalysisFragment.this.isAdded() && "success".equals(resultStr)) {
                computeTotals(CryAnalysisFragment.this);
                fillAnalysisTable(CryAnalysisFragment.this);

                View layout = CryAnalysisFragment.this.rootView.findViewById(R.id.analysis_main_layout);
                layout.setVisibility(View.VISIBLE);
            }

            try {
                WatchCameraActivity activity = CryAnalysisFragment.this.getWatchCameraActivity();
                activity.hideDownloadSpinner();
            } catch (LoadException exception) {
            }
            super.onPostExecute(resultStr);
        }
    }

    /**
     * Labels chart x slots. In the weekly period, slot value lies dateOffset + 7 - value days
     * back, so with offset 0 slot 7 is today and slot 1 is six days ago. In the daily period, the
     * label is the current hour minus (24 - value), wrapped into 0 to 23. At 14:xx, slot 24 reads
     * 14:00 and slot 5 reads 14 - 19 + 24 = 19:00. The daily label ignores dateOffset, which moves
     * the window by whole days.
     */
    public final class HourAxisFormatter extends ValueFormatter {
        @Override
        public final String getFormattedValue(float value) {
            if (CryAnalysisFragment.this.period == CryAnalysisFragment.PERIOD_WEEKLY) {
                Calendar calendar = Calendar.getInstance();
                int daysOffset = CryAnalysisFragment.this.dateOffset + 7 - (int) value;
                calendar.add(Calendar.HOUR, daysOffset * -24);
                return BaseActivity.dayWeekdayFormat.format(Long.valueOf(calendar.getTimeInMillis()));
            } else {
                Calendar now = Calendar.getInstance();
                int hour = now.get(Calendar.HOUR_OF_DAY);
                hour = hour - (24 - (int) value);
                if (hour < 0) {
                    hour += 24;
                }

                // Builds zero-padded 24-hour text, which is used as is or replaced by the 12-hour
                // form. Hour 0 gives 12 AM and hour 13 gives 1 PM.
                String timeString = (hour <= 9 ? "0" : "") + hour + ":00";

                if (DateFormat.is24HourFormat(InvidyoApplication.instance)) {
                    return timeString;
                } else {
                    if (hour == 0) {
                        return "12 AM";
                    } else if (hour < 12) {
                        return hour + " AM";
                    } else if (hour == 12) {
                        return "12 PM";
                    } else {
                        hour = hour - 12;
                        return hour + " PM";
                    }
                }
            }
        }
    }
}
