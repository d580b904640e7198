/*
 * Humidity page of the sensor views. On view creation it sets the title, icon and page dots, then
 * starts a background task that fetches the level 3 detection rule and the last day of humidity
 * samples. When the task finishes on the UI thread, it draws the samples as a line chart with
 * circles coloured per point, adds limit lines at the rule's bounds, deregisters itself from the
 * activity and shows the current reading. The rule held in humidityRange is shared by the chart,
 * the marker view and the value display; while it is null, colorForValue gives the good colour.
 * Swipes open the neighbouring sensor pages.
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

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import java.util.ArrayList;
import java.util.List;

import app.api.BaseAsyncTask;
import app.api.ColorAnimators;
import app.api.ApiConstants;
import app.api.InvidyoApi;
import app.api.LoadException;
import app.model.ScoreRange;
import app.model.TimeSpan;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public class HumidityFragment extends SensorFragment {
	/**
	 * Written by the background task and read on the UI thread; it stays null until a level 3 rule
	 * has loaded.
	 */
	public ScoreRange humidityRange;

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		rootView = super.onCreateView(layoutInflater, viewGroup, savedInstanceState);

		((WatchCameraActivity) getActivity()).setTitleText(InvidyoApplication.instance.getResources().getString(R.string.humidity));
		sensorIcon.setImageResource(R.drawable.ic_humididty_icon);
		setToolbarTitle(InvidyoApplication.instance.getResources().getString(R.string.humidity));

		valueText1.setText(InvidyoApplication.instance.getResources().getString(R.string.now));

		// The task is registered with the activity before it runs; each return path of
		// onPostExecute calls removeTask.
		final LoadHumidityTask task = new LoadHumidityTask();
		((WatchCameraActivity) getActivity()).addTask(task);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		((ImageView) rootView.findViewById(R.id.sensor_dot_1)).setImageResource(R.drawable.sensor_dot_unselected);
		((ImageView) rootView.findViewById(R.id.sensor_dot_2)).setImageResource(R.drawable.sensor_dot_selected);
		((ImageView) rootView.findViewById(R.id.sensor_dot_3)).setImageResource(R.drawable.sensor_dot_unselected);

		return rootView;
	}

	@Override
	public void showValue(final int value) {
		// Shows the value as a percentage, e.g. 45 becomes "45%".
		valueText2.setText(String.valueOf(value) + "%");


		// If LoadException is thrown the toolbar keeps its colour, but icon and background still
		// animate from accentColor, which is then updated for the next call.
		try {
			int color = colorForValue(value);
			animateToolbarColor(color);
		} catch (LoadException e) {
		}

		ColorAnimators.imageColorAnimator(topArcBg, accentColor, colorForValue(value)).start();
		ColorAnimators.relativeLayoutColorAnimator(topCircle, accentColor, colorForValue(value)).start();

		accentColor = colorForValue(value);
	}

	@Override
	public int current() {
		try {
			// The current reading is the current resource's bufferSize; 0 if the host activity
			// cannot be resolved.
			return ((WatchCameraActivity) getHostActivity()).currentResource.bufferSize;
		} catch (LoadException e) {
			return 0;
		}
	}

	@Override
	public void onSwipeRight() {
		// Opens sensor details page 4 for the current resource; any exception is ignored and the
		// page stays.
		try {
			((WatchCameraActivity) getActivity()).showSensorDetails(4, ((WatchCameraActivity) getActivity()).currentResource);
		} catch (Exception ignored) {
		}
	}

	@Override
	public void onSwipeLeft() {
		try {
			// Swiping left goes to page 3: as a details page when isInv400 accepts the resource,
			// otherwise as a sensor fragment.
			if (ApiConstants.isInv400(((WatchCameraActivity) getHostActivity()).currentResource)) {
				((WatchCameraActivity) getActivity()).showSensorDetails(3, ((WatchCameraActivity) getActivity()).currentResource);
			} else {
				((WatchCameraActivity) getActivity()).showSensorFragment(3, ((WatchCameraActivity) getActivity()).currentResource);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Bounds are inclusive and the max check runs first: with a range of 30 to 60, 60 or more
	 * gives wet, 30 or less gives dry, and 31 to 59 gives good.
	 */
	public int colorForValue(final int value) {
		if (humidityRange != null && value >= humidityRange.getMaxValue()) {
			return InvidyoApplication.instance.getResources().getColor(R.color.hum_wet);
		} else if (humidityRange != null && value <= humidityRange.getMinValue()) {
			return InvidyoApplication.instance.getResources().getColor(R.color.hum_dry);
		} else {
			return InvidyoApplication.instance.getResources().getColor(R.color.hum_good);
		}
	}

	/**
	 * Same thresholds as colorForValue, but the in-range colour is the gradient colour from
	 * ApiConstants.
	 */
	public static int humidityColor(int value, final ScoreRange humidityRange) {
		if (humidityRange != null && value >= humidityRange.getMaxValue()) {
			return InvidyoApplication.instance.getResources().getColor(R.color.hum_wet);
		} else if (humidityRange != null && value <= humidityRange.getMinValue()) {
			return InvidyoApplication.instance.getResources().getColor(R.color.hum_dry);
		} else {
			return ApiConstants.getTopMenuGradientColor();
		}
	}

	/**
	 * Same thresholds again, with the text-on-picture colour for in-range values.
	 */
	public static int humidityColorAlt(int value, final ScoreRange humidityRange) {
		if (humidityRange != null && value >= humidityRange.getMaxValue()) {
			return InvidyoApplication.instance.getResources().getColor(R.color.hum_wet);
		} else if (humidityRange != null && value <= humidityRange.getMinValue()) {
			return InvidyoApplication.instance.getResources().getColor(R.color.hum_dry);
		} else {
			return InvidyoApplication.instance.getResources().getColor(R.color.text_on_picture);
		}
	}

	@Override
	public void cycleMode() {
		super.cycleMode();
	}

	/**
	 * Fetches in the background and charts on the UI thread. The work passes between the two
	 * through the enclosing fragment's humidityRange and samples fields.
	 */
	public final class LoadHumidityTask extends BaseAsyncTask<String, Void, String> {
		/**
		 * Package-visible so TouchForwardListener can reach the fragment's gesture detector.
		 */
		final HumidityFragment fragment = HumidityFragment.this;

		public LoadHumidityTask() {
		}

		@Override
		public String doInBackground(final String... params) {
			final HumidityFragment fragment = HumidityFragment.this;

			try {
				// Any failure in either request is swallowed; if the sample request did not
				// complete, samples keeps its earlier value, which onPostExecute checks for null.
				final List<ScoreRange> ranges = InvidyoApi.getDetectionRules(((WatchCameraActivity) fragment.getHostActivity()).currentResource.category, (BaseActivity) fragment.getHostActivity());
				// If several rules have level 3, the last one in the list wins.
				for (ScoreRange range : ranges) {
					if (range.level == 3) {
						humidityRange = range;
					}
				}

				// Requests samples from one day before now until now, for the current resource's
				// id.
				samples = InvidyoApi.getCameraSensorData(3, System.currentTimeMillis() - ApiConstants.oneDayMillis, ((WatchCameraActivity) fragment.getHostActivity()).currentResource.id, (BaseActivity) fragment.getHostActivity());
			} catch (Exception ignored) {
			}
			return null;
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			final HumidityFragment fragment = HumidityFragment.this;

			// Starting y axis bounds. Samples and the rule can only widen them, so before the
			// one-unit padding the axis always covers at least 0 to 60.
			int min = 0;
			int max = 60;

			if (fragment.samples == null) {
				try {
					((WatchCameraActivity) fragment.getActivity()).removeTask(LoadHumidityTask.this);
				} catch (Exception ignored) {
				}
				return;
			}

			final List<Entry> xVals = new ArrayList<>();
			// One circle colour per plotted point, filled in the same order as xVals.
			final int[] valueColors = new int[fragment.samples.size()];
			int count = 0;

			for (final TimeSpan span : (ArrayList<TimeSpan>) fragment.samples) {
				// Each span is one point: start is the x value and end, truncated by intValue, is
				// the humidity y value; a span missing either is skipped.
				if (span.start != null && span.end != null) {
					final int y = span.end.intValue();
					max = (int) Math.max(max, y);
					min = (int) Math.min(min, y);

					xVals.add(new Entry(span.start.longValue(), y));
					valueColors[count] = fragment.colorForValue(y);
					count = count + 1;
				}
			}

			// Deregisters and returns when no span was usable.
			if (xVals.size() == 0) {
				try {
					((WatchCameraActivity) fragment.getActivity()).removeTask(LoadHumidityTask.this);
				} catch (Exception ignored) {
				}
				return;
			}

			final LineDataSet set1 = new LineDataSet(xVals, "");

			set1.setCircleColors(valueColors);
			set1.resetCircleColors();

			set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
			set1.setCircleHoleRadius(2.0F);
			set1.setCircleRadius(4.0F);
			set1.setDrawCircleHole(false);
			set1.setDrawCircles(true);
			set1.setDrawValues(false);

			// Set again because resetCircleColors above empties the list; without this call there
			// would be no circle colours left.
			set1.setCircleColors(valueColors);

			set1.setDrawVerticalHighlightIndicator(false);
			set1.setDrawHorizontalHighlightIndicator(false);
			// The line itself always uses the good colour; only the circles show each point's
			// band.
			set1.setColor(InvidyoApplication.instance.getResources().getColor(R.color.hum_good));

			final LineData data = new LineData(set1);


			fragment.temperatureChart.setData(data);
			fragment.temperatureChart.setDrawGridBackground(false);

			fragment.temperatureChart.getAxisLeft().setDrawAxisLine(false);
			fragment.temperatureChart.getAxisLeft().setDrawAxisLine(false);

			fragment.temperatureChart.getAxisRight().setDrawAxisLine(false);
			fragment.temperatureChart.getAxisRight().setDrawGridLines(false);
			fragment.temperatureChart.getAxisRight().setDrawTopYLabelEntry(false);
			fragment.temperatureChart.getAxisRight().setDrawAxisLine(false);
			fragment.temperatureChart.getAxisRight().setDrawLabels(false);

			fragment.temperatureChart.getLegend().setEnabled(false);

			// X axis labels come from ValueFormatter, applied to the x values taken from
			// span.start.
			fragment.temperatureChart.getXAxis().setValueFormatter(new ValueFormatter());
			fragment.temperatureChart.getXAxis().setDrawGridLines(false);
			fragment.temperatureChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
			fragment.temperatureChart.getXAxis().setLabelCount(8);
			fragment.temperatureChart.getAxisLeft().setDrawZeroLine(false);


			fragment.temperatureChart.getDescription().setEnabled(false);

			// disable zoom and drag gestures
			fragment.temperatureChart.setPinchZoom(false);
			fragment.temperatureChart.setScaleXEnabled(false);
			fragment.temperatureChart.setScaleYEnabled(false);
			fragment.temperatureChart.setDragEnabled(false);
			// Dragging and scaling are off, so touches go to the fragment's gesture detector; the
			// listener returns false, so the chart's own touch handling still runs.
			fragment.temperatureChart.setOnTouchListener(new TouchForwardListener(LoadHumidityTask.this));

			try {
				// The marker is attached only when the host activity resolves; otherwise the chart
				// has none.
				fragment.temperatureChart.setMarker(fragment.new HumidityMarkerView(fragment.getHostActivity()));
			} catch (LoadException e) {
			}

			// Axis bounds and limit lines are applied only when a level 3 rule was found.
			if (fragment.humidityRange != null) {
				final float maxRange = fragment.humidityRange.getMaxValue();
				final float minRange = fragment.humidityRange.getMinValue();

				// Widen the bounds so both limit lines stay visible; e.g. a rule of 30 to 70 with
				// samples from 35 to 55 gives 0 and 70, so the axis runs from -1 to 71.
				max = maxRange > max ? (int) maxRange : max;
				min = minRange < min ? (int) minRange : min;

				final LimitLine maxLine = new LimitLine(maxRange);
				maxLine.setLineColor(InvidyoApplication.instance.getResources().getColor(R.color.hum_wet));
				maxLine.setLineWidth(1f);
				maxLine.disableDashedLine();

				fragment.temperatureChart.getAxisLeft().addLimitLine(maxLine);

				final LimitLine minLine = new LimitLine(minRange);
				minLine.setLineColor(InvidyoApplication.instance.getResources().getColor(R.color.hum_dry));
				minLine.setLineWidth(1f);
				minLine.disableDashedLine();

				fragment.temperatureChart.getAxisLeft().addLimitLine(minLine);
			}

			// One unit of padding at each end keeps the extreme points and the limit lines off the
			// chart edges.
			fragment.temperatureChart.getAxisLeft().setAxisMaximum(max + 1);
			fragment.temperatureChart.getAxisLeft().setAxisMinimum(min - 1);

			fragment.temperatureChart.invalidate();

			try {
				((WatchCameraActivity) fragment.getHostActivity()).removeTask(LoadHumidityTask.this);
			} catch (LoadException e) {
			}

			// Reached only when at least one point was plotted and the rule lookup has finished,
			// so the colour of the value reflects the loaded range. The early returns leave the
			// value text as it was.
			fragment.showValue(fragment.current());

		}
	}

	/**
	 * Popup over a highlighted point: the icon is tinted with the point's band colour and the text
	 * shows the value as a whole number.
	 */
	public final class HumidityMarkerView extends MarkerView {
		private final TextView valueText;
		private final ImageView iconView;

		private MPPointF cachedOffset;

		public HumidityMarkerView(FragmentActivity context) {
			super(context, R.layout.sensor_marker_view);
			valueText = (TextView) findViewById(R.id.tvContent);
			iconView = (ImageView) findViewById(R.id.sensor_marker_wrapper);
		}

		@Override
		public void refreshContent(Entry e, Highlight highlight) {
			final int value = (int) e.getY();
			final int color = colorForValue(value);

			iconView.setColorFilter(color);

			final String text = "" + (int) e.getY();
			valueText.setText(text);

			super.refreshContent(e, highlight);
		}


		@Override
		public MPPointF getOffset() {
			if (cachedOffset == null) {
				// Computed once, on first use, and reused afterwards. It centres the marker above
				// the point; e.g. a 100 by 40 view gives (-50, -40).
				cachedOffset = new MPPointF(-(getWidth() / 2), -getHeight());
			}

			return cachedOffset;
		}
	}
}
