/*
 * Temperature screen for a camera's sensor view. It labels the shared sensor layout, then loads
 * the temperature thresholds and the last day of readings on a background task. It draws the
 * readings as a line chart with hot and cold limit lines. The level-2 rule kept in latestReading
 * sets the colors of chart points, the marker popup, the current value, the toolbar and the arc.
 * onCreateView registers and starts the load task, which removes itself from the host activity
 * when it finishes. Swipes hand over to other sensor or settings screens for the same resource.
 */
package app.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import java.util.ArrayList;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;
import app.api.BaseAsyncTask;
import app.api.ColorAnimators;
import app.api.ApiConstants;
import app.api.InvidyoApi;
import app.api.LoadException;
import app.http.TemperatureUnit;
import app.model.ScoreRange;
import app.model.TimeSpan;

public class TemperatureFragment extends SensorFragment {

    /**
     * Threshold rule with level 2 from the last load, or null until one is found; its bounds are
     * treated as Celsius and converted when the user's unit is Fahrenheit.
     */
    public ScoreRange latestReading;

    @Override
    public final int current() {
        // Falls back to 0 when the host activity cannot be obtained.
        try {
            return ((WatchCameraActivity) getHostActivity()).currentResource.quality;
        } catch (LoadException e) {
            return 0;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The parent inflates the shared sensor layout whose views the calls below fill in.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        ((WatchCameraActivity) getActivity()).setTitleText(InvidyoApplication.instance.getResources().getString(R.string.temperature));

        sensorIcon.setImageResource(R.drawable.ic_temperature_v3);
        setToolbarTitle(InvidyoApplication.instance.getResources().getString(R.string.temperature));

        valueText1.setText(getResources().getString(R.string.now));

        BaseActivity activity = (WatchCameraActivity) getActivity();
        // The task is registered with the activity before it starts; onPostExecute removes it
        // again on each of its three exit paths.
        TemperatureLoadTask task = new TemperatureLoadTask();
        activity.addTask(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

        // Pagination dots: three with the first selected for the first device check, two with the
        // third hidden for the second, and no pagination at all for other resources.
        if (ApiConstants.isInvidyoCam(((WatchCameraActivity) getActivity()).currentResource)) {
            ((ImageView)rootView.findViewById(R.id.sensor_dot_1)).setImageResource(R.drawable.sensor_dot_selected);
            ((ImageView)rootView.findViewById(R.id.sensor_dot_2)).setImageResource(R.drawable.sensor_dot_unselected);
            ((ImageView)rootView.findViewById(R.id.sensor_dot_3)).setImageResource(R.drawable.sensor_dot_unselected);
        } else if (ApiConstants.isInv400(((WatchCameraActivity) getActivity()).currentResource)) {
            ((ImageView)rootView.findViewById(R.id.sensor_dot_1)).setImageResource(R.drawable.sensor_dot_selected);
            ((ImageView)rootView.findViewById(R.id.sensor_dot_2)).setImageResource(R.drawable.sensor_dot_unselected);
            rootView.findViewById(R.id.sensor_dot_3).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.pagination_wrapper).setVisibility(View.GONE);
        }

        return rootView;
    }

    // Hot at or above the rule's maximum, cold at or below its minimum, in the user's unit
    public final int colorForTemperature(int temp) {

        // Reads the field once into a local, so one call checks a single rule even if the load
        // task replaces it meanwhile.
        final ScoreRange detectionRule = latestReading;
        final TemperatureUnit currentUnit = InvidyoApplication.profile.unit;

        // temp is in the user's unit while rule bounds are Celsius, so the bounds are converted
        // for Fahrenheit. Hot is tested first. Example in Celsius with bounds 18 and 26: 26 is
        // hot, 18 is cold and 22 is good; with no rule every value is good.
        if (detectionRule != null && temp >= (currentUnit.equals(TemperatureUnit.CELSIUS) ? detectionRule.getMaxValue() : InvidyoApi.celsiusToFahrenheit(detectionRule.getMaxValue()))) {
            return InvidyoApplication.instance.getResources().getColor(R.color.temp_hot);
        } else if (detectionRule != null && temp <= (currentUnit.equals(TemperatureUnit.CELSIUS) ? detectionRule.getMinValue() : InvidyoApi.celsiusToFahrenheit(detectionRule.getMinValue()))) {
            return InvidyoApplication.instance.getResources().getColor(R.color.temp_cold);
        }

        return InvidyoApplication.instance.getResources().getColor(R.color.temp_good);
    }

    /**
     * Static form for callers that pass their own rule and unit: the same checks apply, but
     * in-range values get the top menu gradient color. currentUnit must not be null, since equals
     * is called on it.
     */
    public static int resolveTemperatureColorOne(int temp, ScoreRange detectionRule, TemperatureUnit currentUnit) {

        if (detectionRule != null && temp >= (currentUnit.equals(TemperatureUnit.CELSIUS) ? detectionRule.getMaxValue() : InvidyoApi.celsiusToFahrenheit(detectionRule.getMaxValue()))) {
            return InvidyoApplication.instance.getResources().getColor(R.color.temp_hot);
        } else if (detectionRule != null && temp <= (currentUnit.equals(TemperatureUnit.CELSIUS) ? detectionRule.getMinValue() : InvidyoApi.celsiusToFahrenheit(detectionRule.getMinValue()))) {
            return InvidyoApplication.instance.getResources().getColor(R.color.temp_cold);
        }

        return ApiConstants.getTopMenuGradientColor();
    }

    /**
     * Same thresholds again. In range, it returns white (text_on_picture, white in Dark too: the
     * camera list shows it over the darkened camera picture).
     */
    public static int resolveTemperatureColorTwo(int temp, ScoreRange detectionRule, TemperatureUnit currentUnit) {

        if (detectionRule != null && temp >= (currentUnit.equals(TemperatureUnit.CELSIUS) ? detectionRule.getMaxValue() : InvidyoApi.celsiusToFahrenheit(detectionRule.getMaxValue()))) {
            return InvidyoApplication.instance.getResources().getColor(R.color.temp_hot);
        } else if (detectionRule != null && temp <= (currentUnit.equals(TemperatureUnit.CELSIUS) ? detectionRule.getMinValue() : InvidyoApi.celsiusToFahrenheit(detectionRule.getMinValue()))) {
            return InvidyoApplication.instance.getResources().getColor(R.color.temp_cold);
        }

        return InvidyoApplication.instance.getResources().getColor(R.color.text_on_picture);
    }

    @Override
    public final void showValue(int value) {

        // The number is followed by the Celsius or Fahrenheit suffix string from resources, chosen
        // by the profile's unit.
        valueText2.setText(String.valueOf(value) + (InvidyoApplication.profile.unit.equals(TemperatureUnit.CELSIUS) ? InvidyoApplication.instance.getResources().getString(R.string.celcius) : InvidyoApplication.instance.getResources().getString(R.string.fahrenheit)));

        // A LoadException from the toolbar animation is ignored, so the arc and the circle still
        // update.
        try {
            animateToolbarColor(colorForTemperature(value));
        } catch (LoadException e) {}

        // Arc and circle animate from the previous accentColor, which is updated only after both
        // start, so the next call fades from this value's color.
        ColorAnimators.imageColorAnimator(topArcBg, accentColor, colorForTemperature(value)).start();
        ColorAnimators.relativeLayoutColorAnimator(topCircle, accentColor, colorForTemperature(value)).start();

        accentColor = colorForTemperature(value);
    }

    @Override
    public final void onSwipeRight() {

        try {
            if (ApiConstants.isInv400(((WatchCameraActivity) getHostActivity()).currentResource)) {
                ((WatchCameraActivity) getHostActivity()).showSensorSettings(4, ((WatchCameraActivity) getHostActivity()).currentResource);
            } else {
                ((WatchCameraActivity) getHostActivity()).showSensorFragment(4, ((WatchCameraActivity) getHostActivity()).currentResource);
            }
        } catch (LoadException e) {}
    }

    @Override
    public final void cycleMode() {
        super.cycleMode();
    }

    @Override
    public final void onSwipeLeft() {

        try{
            ((WatchCameraActivity) getHostActivity()).showSensorSettings(3, ((WatchCameraActivity) getHostActivity()).currentResource);
        } catch (LoadException e) {}

    }

    /**
     * Popup for a highlighted chart point, colored and labeled from the point's value with the
     * same thresholds as the chart.
     */
    public final class TemperatureMarkerView extends MarkerView {

        public final TextView contentText;
        public final ImageView markerWrapper;
        public MPPointF offset;

        public TemperatureMarkerView(FragmentActivity activity) {

            super(activity, R.layout.sensor_marker_view);

            this.contentText = ((TextView)findViewById(R.id.tvContent));
            this.markerWrapper = ((ImageView)findViewById(R.id.sensor_marker_wrapper));
        }

        @Override
        public final void refreshContent(Entry e, Highlight highlight) {

            // The y value is cast to int, matching the whole-number readings the load task plots.
            int colorValue = colorForTemperature((int)e.getY());

            markerWrapper.setColorFilter(colorValue);

            String historyText = "" + (int)e.getY() + ((InvidyoApplication.profile.unit.equals(TemperatureUnit.CELSIUS) ? InvidyoApplication.instance.getResources().getString(R.string.celcius) : InvidyoApplication.instance.getResources().getString(R.string.fahrenheit)));

            this.contentText.setText(historyText);

            // super.refreshContent measures and lays out the marker, so it runs after the new text
            // is set.
            super.refreshContent(e, highlight);
        }

        @Override
        public MPPointF getOffset() {

            // Computed once and cached: it centers the marker horizontally over the point and
            // places it above. An 80 by 40 view gives (-40, -40); later size changes are not
            // reflected.
            if (this.offset == null) {
                this.offset = new MPPointF(-(getWidth() / 2), -getHeight());
            }

            return offset;
        }
    }

    /**
     * Background load: doInBackground fills latestReading and samples, and onPostExecute turns
     * them into the chart and the current value.
     */
    public final class TemperatureLoadTask extends BaseAsyncTask {
        final TemperatureFragment owner = TemperatureFragment.this;

        @Override
        public final Object doInBackground(Object[] params) {
            try {

                // Rules are fetched for the resource's category; if several have level 2 the last
                // one wins, and if none does latestReading keeps its earlier value.
                ArrayList<ScoreRange> detectionRules = InvidyoApi.getDetectionRules(((WatchCameraActivity) getHostActivity()).currentResource.category, (BaseActivity) getHostActivity());

                if (detectionRules != null) {
                    for (ScoreRange rule : detectionRules) {
                        if (rule.level == 2) {
                            latestReading = rule;
                        }
                    }
                }

                // Sensor type 2 readings for this camera from the last oneDayMillis. A
                // LoadException from either call is swallowed; if the rule fetch throws, samples
                // is not assigned here.
                samples = InvidyoApi.getCameraSensorData(2, System.currentTimeMillis() - ApiConstants.oneDayMillis, ((WatchCameraActivity) getHostActivity()).currentResource.id, (BaseActivity) getHostActivity());

            } catch (LoadException e) {}

            // Always returns null; results travel through the fields.
            return null;
        }

        @Override
        public final void onPostExecute(Object result) {

            super.onPostExecute((String)result);

            // No data: the task deregisters and stops without drawing a chart or showing a value.
            if (samples == null) {
                try {
                    ((WatchCameraActivity) getActivity()).removeTask(this);
                } catch (Exception e) {}
                return;
            }

            ArrayList<Entry> yVals1 = new ArrayList<>();
            int[] colors = new int[samples.size()];
            int i = 0;
            int max;
            int min;

            // Default axis range, 60 to 90 in Fahrenheit or 14 to 30 in Celsius; readings can only
            // widen it.
            if (InvidyoApplication.profile.unit.equals(TemperatureUnit.FAHRENHEIT)) {
                max = 90;
                min = 60;
            } else {
                max = 30;
                min = 14;
            }

            // Each span is one reading: start is the x position in time and end holds the
            // temperature used as y.
            for (TimeSpan activity : (ArrayList<TimeSpan>) samples) {

                // Spans missing either part are skipped; i advances only for kept spans, so
                // colors[i] lines up with entry i.
                if (activity.start == null || activity.end == null) {
                    continue;
                }

                int activityValue = (int)activity.end.longValue();

                yVals1.add(new Entry(activity.start.longValue(), (int)(long)(Long)activity.end));

                // Example in Celsius: readings 12 and 24 give min 12 and leave max at 30.
                if ((int)(long)(Long)activity.end > max) {
                    max = activityValue;
                }

                if ((int)(long)(Long)activity.end < min) {
                    min = activityValue;
                }

                colors[i] = colorForTemperature(activityValue);

                i++;
            }

            // Every span was skipped: no chart is drawn, but the current value is still shown.
            if (yVals1.size() == 0) {
                try {
                    ((WatchCameraActivity) getActivity()).removeTask(this);
                } catch (Exception e) {}
                showValue(current());
                return;
            }

            LineDataSet set1 = new LineDataSet(yVals1, "");

            set1.setCircleColors(colors);
            set1.resetCircleColors();
            set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            set1.setCircleHoleRadius(2.0F);
            set1.setCircleRadius(4.0F);
            set1.setDrawCircleHole(false);
            set1.setDrawCircles(true);
            set1.setDrawValues(false);
            // resetCircleColors above replaced the list set first, so this second call is the one
            // that takes effect.
            set1.setCircleColors(colors);
            set1.setDrawVerticalHighlightIndicator(false);
            set1.setDrawHorizontalHighlightIndicator(false);
            // The line itself uses the in-range color; only the points carry hot or cold colors.
            set1.setColor(InvidyoApplication.instance.getResources().getColor(R.color.temp_good));

            LineData lineData = new LineData(set1);

            // The chart is static: right axis, legend, description and grid lines are off, and
            // pinch, scale and drag are disabled; x labels use SensorFragment.ValueFormatter, with
            // 8 requested at the bottom.
            temperatureChart.setData(lineData);
            temperatureChart.setDrawGridBackground(false);
            temperatureChart.getAxisLeft().setDrawAxisLine(false);
            temperatureChart.getAxisLeft().setDrawAxisLine(false);
            temperatureChart.getAxisRight().setDrawAxisLine(false);
            temperatureChart.getAxisRight().setDrawGridLines(false);
            temperatureChart.getAxisRight().setDrawTopYLabelEntry(false);
            temperatureChart.getAxisRight().setDrawAxisLine(false);
            temperatureChart.getAxisRight().setDrawLabels(false);
            temperatureChart.getLegend().setEnabled(false);
            temperatureChart.getXAxis().setValueFormatter(new SensorFragment.ValueFormatter());
            temperatureChart.getXAxis().setDrawGridLines(false);
            temperatureChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            temperatureChart.getXAxis().setLabelCount(8);
            temperatureChart.getAxisLeft().setDrawZeroLine(false);
            temperatureChart.getDescription().setEnabled(false);
            temperatureChart.setPinchZoom(false);
            temperatureChart.setScaleXEnabled(false);
            temperatureChart.setScaleYEnabled(false);
            temperatureChart.setDragEnabled(false);

            try {
                // Only the two device checks that show pagination dots attach the host touch
                // listener; other resources get none.
                if (ApiConstants.isInvidyoCam(((WatchCameraActivity) getHostActivity()).currentResource) || ApiConstants.isInv400(((WatchCameraActivity) getHostActivity()).currentResource)) {
                    temperatureChart.setOnTouchListener(new HostTouchListener(this));
                }
            } catch (LoadException e) {}

            try {
                // A LoadException here leaves the chart without a marker popup.
                temperatureChart.setMarker(new TemperatureMarkerView(getHostActivity()));
            } catch (LoadException e) {}

            // 27 and 17 Celsius apply only when no level-2 rule was loaded.
            float maxLimit = 27;
            float minLimit = 17;

            // The defaults are converted for Fahrenheit users with the same helper used for rule
            // bounds.
            if (InvidyoApplication.profile.unit.equals(TemperatureUnit.FAHRENHEIT)) {
                maxLimit = InvidyoApi.celsiusToFahrenheit(27f);
                minLimit = InvidyoApi.celsiusToFahrenheit(17f);
            }

            // A loaded rule replaces the defaults with its own bounds, converted for Fahrenheit as
            // in colorForTemperature.
            if (latestReading != null) {
                maxLimit = (InvidyoApplication.profile.unit.equals(TemperatureUnit.CELSIUS) ? (float)latestReading.getMaxValue() : InvidyoApi.celsiusToFahrenheit(latestReading.getMaxValue()));
                minLimit = (InvidyoApplication.profile.unit.equals(TemperatureUnit.CELSIUS) ? (float)latestReading.getMinValue() : InvidyoApi.celsiusToFahrenheit(latestReading.getMinValue()));
            }

            // The axis range is widened to include both limit lines. The int cast truncates, so a
            // limit of 80.6 becomes 80; the one-unit padding below keeps such a line inside the
            // axis.
            if (maxLimit > max) {
                max = (int)maxLimit;
            }

            if (minLimit < min) {
                min = (int)minLimit;
            }

            // Example in Celsius with a rule of 18 to 35 and readings inside the defaults: max
            // rises to 35 and min stays 14, giving an axis from 13 to 36.
            temperatureChart.getAxisLeft().setAxisMaximum(max + 1);
            temperatureChart.getAxisLeft().setAxisMinimum(min - 1);

            // Solid lines one unit wide mark the hot bound in the hot color and, below, the cold
            // bound in the cold color.
            LimitLine ll1 = new LimitLine(maxLimit);
            ll1.setLineColor(InvidyoApplication.instance.getResources().getColor(R.color.temp_hot));
            ll1.setLineWidth(1.0F);
            ll1.disableDashedLine();
            temperatureChart.getAxisLeft().addLimitLine(ll1);

            LimitLine ll2 = new LimitLine(minLimit);
            ll2.setLineColor(InvidyoApplication.instance.getResources().getColor(R.color.temp_cold));
            ll2.setLineWidth(1.0F);
            ll2.disableDashedLine();
            temperatureChart.getAxisLeft().addLimitLine(ll2);

            // Reveal the line from left to right
            ChartAnimator chartAnimator = temperatureChart.getAnimator();
            Easing.EasingFunction easing = Easing.Linear;
            // The x reveal lasts 300 ms.
            chartAnimator.animateX(300, easing);

            try {
                ((WatchCameraActivity) getActivity()).removeTask(this);
            } catch (Exception e) {}

            // The headline shows the value from current(), the resource's quality field, not the
            // last plotted reading.
            showValue(current());
        }
    }
}
