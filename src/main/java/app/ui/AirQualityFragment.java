package app.ui;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiConstants;
import app.api.BaseAsyncTask;
import app.api.ColorAnimators;
import app.api.InvidyoApi;
import app.api.LoadException;
import app.model.TimeSpan;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

/**
 * Air quality page of the sensor pager (third dot): loads the last day's air readings (sensor
 * type 1), draws them, and colours the view by the current level. Levels run from 0 (very good)
 * to 3 (very bad), the same scale as Settings.speed and the air push messages.
 */
public class AirQualityFragment extends SensorFragment {
	/**
	 * Receives the chart's touches (see ForwardTouchListener) and hands them to the swipe
	 * detector, so swiping over the chart still changes the page.
	 */
	public View touchView;

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		rootView = super.onCreateView(layoutInflater, viewGroup, savedInstanceState);

		touchView = new View(getActivity()) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};

		((WatchCameraActivity) getActivity()).setTitleText(InvidyoApplication.instance.getResources().getString(R.string.air_quality));
		sensorIcon.setImageResource(R.drawable.air_circle_vg);
		setToolbarTitle(InvidyoApplication.instance.getResources().getString(R.string.air_quality));

		valueText1.setText(InvidyoApplication.instance.getResources().getString(R.string.now));

		final AirQualityLoadTask task = new AirQualityLoadTask();
		((WatchCameraActivity) getActivity()).addTask(task);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		((ImageView) rootView.findViewById(R.id.sensor_dot_1)).setImageResource(R.drawable.sensor_dot_unselected);
		((ImageView) rootView.findViewById(R.id.sensor_dot_2)).setImageResource(R.drawable.sensor_dot_unselected);
		((ImageView) rootView.findViewById(R.id.sensor_dot_3)).setImageResource(R.drawable.sensor_dot_selected);

		return rootView;
	}

	/**
	 * Shows the level as its word (very good, good, bad, very bad) and colours the toolbar, icon
	 * and circle by it.
	 */
	@Override
	public void showValue(final int value) {
		valueText2.setText(levelText(value));

		final int color = getAirColor(3 - value);
		try {
			animateToolbarColor(color);
		} catch (LoadException e) {
		}

		ColorAnimators.imageColorAnimator(topArcBg, accentColor, color).start();
		ColorAnimators.relativeLayoutColorAnimator(topCircle, accentColor, color).start();

		accentColor = color;
	}

	/**
	 * The word for a level; any level other than 1, 2 or 3 reads as very good, as in the air push
	 * messages.
	 */
	public static String levelText(int level) {
		switch (level) {
			case 1:
				return InvidyoApplication.instance.getResources().getString(R.string.air_good);
			case 2:
				return InvidyoApplication.instance.getResources().getString(R.string.air_bad);
			case 3:
				return InvidyoApplication.instance.getResources().getString(R.string.air_very_bad);
			default:
				return InvidyoApplication.instance.getResources().getString(R.string.air_very_good);
		}
	}

	/**
	 * Colour of a score, where the score is 3 minus the level: 3 very good, 2 good, 1 bad, 0 (or
	 * less) very bad.
	 */
	public static int getAirColor(int score) {
		if (score >= 3) {
			return InvidyoApplication.instance.getResources().getColor(R.color.air_very_good);
		} else if (score == 2) {
			return InvidyoApplication.instance.getResources().getColor(R.color.air_good);
		} else if (score == 1) {
			return InvidyoApplication.instance.getResources().getColor(R.color.air_bad);
		} else {
			return InvidyoApplication.instance.getResources().getColor(R.color.air_very_bad);
		}
	}

	/**
	 * The score's colour with its saturation lowered to 60 percent, for the camera list.
	 */
	public static int getAirColorMuted(int score) {
		final int color = getAirColor(score);
		final float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[1] = hsv[1] * 0.6F;
		return Color.HSVToColor(Color.alpha(color), hsv);
	}

	@Override
	public int current() {
		try {
			// The current level is the resource's speed, or 0 when the host activity is
			// unavailable.
			return ((WatchCameraActivity) getHostActivity()).currentResource.speed;
		} catch (LoadException e) {
			return 0;
		}
	}

	@Override
	public void onSwipeRight() {
		try {
			((WatchCameraActivity) getActivity()).showSensorSettings(4, ((WatchCameraActivity) getActivity()).currentResource);
		} catch (Exception ignored) {
		}
	}

	@Override
	public void onSwipeLeft() {
		try {
			((WatchCameraActivity) getActivity()).showSensorDetails(3, ((WatchCameraActivity) getActivity()).currentResource);
		} catch (Exception ignored) {
		}
	}

	@Override
	public void cycleMode() {
		super.cycleMode();
	}

	public final class AirQualityLoadTask extends BaseAsyncTask<String, Void, String> {
		final AirQualityFragment fragment = AirQualityFragment.this;

		public AirQualityLoadTask() {
		}

		@Override
		public String doInBackground(final String... params) {
			// Sensor type 1 readings from now minus oneDayMillis. Any failure is swallowed and
			// samples keeps its previous value.
			try {
				samples = InvidyoApi.getCameraSensorData(1, System.currentTimeMillis() - ApiConstants.oneDayMillis, ((WatchCameraActivity) fragment.getHostActivity()).currentResource.id, (BaseActivity) fragment.getHostActivity());
			} catch (Exception ignored) {
			}
			return null;
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);

			// With no data the task deregisters itself and draws nothing.
			if (samples == null) {
				samples = new ArrayList();
				try {
					((WatchCameraActivity) fragment.getActivity()).removeTask(AirQualityLoadTask.this);
				} catch (Exception ignored) {
				}
				return;
			}

			final List<Entry> xVals = new ArrayList<>();
			final List<Integer> valueColors = new ArrayList<>();

			for (final Object sample : samples) {
				final TimeSpan span = (TimeSpan) sample;
				if (span.start != null && span.end != null) {
					// Each point takes start as x and end, the level, as y.
					final int level = span.end.intValue();
					xVals.add(new Entry(span.start.longValue(), level));
					valueColors.add(getAirColor(3 - level));
				}
			}

			if (xVals.size() == 0) {
				try {
					((WatchCameraActivity) fragment.getActivity()).removeTask(AirQualityLoadTask.this);
				} catch (Exception ignored) {
				}
				return;
			}

			final LineDataSet set1 = new LineDataSet(xVals, "");
			set1.setCircleColors(valueColors);
			set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
			set1.setCircleHoleRadius(2.0F);
			set1.setCircleRadius(4.0F);
			set1.setDrawCircleHole(false);
			set1.setDrawCircles(true);
			set1.setDrawValues(false);
			set1.setDrawVerticalHighlightIndicator(false);
			set1.setDrawHorizontalHighlightIndicator(false);
			set1.setColor(getAirColor(3));

			fragment.temperatureChart.setData(new LineData(set1));
			fragment.temperatureChart.setDrawGridBackground(false);

			fragment.temperatureChart.getAxisLeft().setDrawAxisLine(false);
			fragment.temperatureChart.getAxisRight().setDrawAxisLine(false);
			fragment.temperatureChart.getAxisRight().setDrawGridLines(false);
			fragment.temperatureChart.getAxisRight().setDrawLabels(false);
			fragment.temperatureChart.getLegend().setEnabled(false);
			fragment.temperatureChart.getDescription().setEnabled(false);

			fragment.temperatureChart.getXAxis().setValueFormatter(new ValueFormatter());
			fragment.temperatureChart.getXAxis().setDrawGridLines(false);
			fragment.temperatureChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
			fragment.temperatureChart.getXAxis().setLabelCount(8);

			// Levels are 0 to 3; one level of padding keeps the points off the edges.
			fragment.temperatureChart.getAxisLeft().setAxisMaximum(4);
			fragment.temperatureChart.getAxisLeft().setAxisMinimum(-1);
			fragment.temperatureChart.getAxisLeft().setGranularity(1.0F);

			fragment.temperatureChart.setPinchZoom(false);
			fragment.temperatureChart.setScaleXEnabled(false);
			fragment.temperatureChart.setScaleYEnabled(false);
			fragment.temperatureChart.setDragEnabled(false);
			// Zoom and drag are off, but touches still reach the swipe detector.
			fragment.temperatureChart.setOnTouchListener(new ForwardTouchListener(AirQualityLoadTask.this));

			try {
				fragment.temperatureChart.setMarker(fragment.new AirQualityMarkerView(fragment.getHostActivity()));
			} catch (LoadException e) {
			}

			fragment.temperatureChart.invalidate();

			try {
				((WatchCameraActivity) fragment.getHostActivity()).removeTask(AirQualityLoadTask.this);
			} catch (LoadException e) {
			}

			fragment.showValue(fragment.current());
		}
	}

	/**
	 * Chart marker that tints its icon by the point's level and shows the level's word.
	 */
	public final class AirQualityMarkerView extends MarkerView {
		private final TextView valueText;
		private final ImageView iconView;
		private MPPointF cachedOffset;

		public AirQualityMarkerView(FragmentActivity context) {
			super(context, R.layout.sensor_marker_view);
			valueText = (TextView) findViewById(R.id.tvContent);
			iconView = (ImageView) findViewById(R.id.sensor_marker_wrapper);
		}

		@Override
		public void refreshContent(Entry e, Highlight highlight) {
			final int level = (int) e.getY();
			iconView.setColorFilter(getAirColor(3 - level));
			valueText.setText(levelText(level));
			super.refreshContent(e, highlight);
		}

		@Override
		public MPPointF getOffset() {
			// Centred above the point: minus half the width and minus the full height.
			if (cachedOffset == null) {
				cachedOffset = new MPPointF(-(getWidth() / 2), -getHeight());
			}
			return cachedOffset;
		}
	}
}
