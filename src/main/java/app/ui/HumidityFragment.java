package app.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import app.api.BaseAsyncTask;
import app.api.ColorAnimators;
import app.api.DeviceModels;
import app.api.InvidyoApi;
import app.api.LoadException;
import app.model.ScoreRange;
import app.model.TimeSpan;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

/**
 * Humidity screen: loads the humidity rule and the last day's readings, draws them, and colours
 * the view by the current value.
 */
public class HumidityFragment extends SensorFragment {
	public ScoreRange humidityRange;

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		rootView = super.onCreateView(layoutInflater, viewGroup, savedInstanceState);

		((WatchCameraActivity) getActivity()).setTitleText(InvidyoApplication.instance.getResources().getString(R.string.humidity));
		icon.setImageResource(R.drawable.ic_humididty_icon);
		setToolbarTitle(InvidyoApplication.instance.getResources().getString(R.string.humidity));

		valueText1.setText(InvidyoApplication.instance.getResources().getString(R.string.now));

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
		// Shown as a percentage, e.g. 45 gives "45%".
		valueText2.setText(String.valueOf(value) + "%");


		// If LoadException is thrown the toolbar keeps its colour, but icon and background still
		// animate from lastColor, which is then updated for the next call.
		try {
			int color = colorForValue(value);
			animateToolbarColor(color);
		} catch (LoadException e) {
		}

		ColorAnimators.imageColorAnimator(iconView, lastColor, colorForValue(value)).start();
		ColorAnimators.relativeLayoutColorAnimator(backgroundLayout, lastColor, colorForValue(value)).start();

		lastColor = colorForValue(value);
	}

	@Override
	public int current() {
		try {
			// The current value is the resource's bufferSize, or 0 when the host activity is
			// unavailable.
			return ((WatchCameraActivity) getHostActivity()).currentResource.bufferSize;
		} catch (LoadException e) {
			return 0;
		}
	}

	@Override
	public void onSwipeRight() {
		try {
			((WatchCameraActivity) getActivity()).showSensorDetails(4, ((WatchCameraActivity) getActivity()).currentResource);
		} catch (Exception ignored) {
		}
	}

	@Override
	public void onSwipeLeft() {
		try {
			// Swipe left opens index 3 as a details screen on INV400 models and as a sensor
			// fragment otherwise.
			if (DeviceModels.isInv400(((WatchCameraActivity) getHostActivity()).currentResource)) {
				((WatchCameraActivity) getActivity()).showSensorDetails(3, ((WatchCameraActivity) getActivity()).currentResource);
			} else {
				((WatchCameraActivity) getActivity()).showSensorFragment(3, ((WatchCameraActivity) getActivity()).currentResource);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Bounds are inclusive: with a 30 to 60 range, 60 and up is wet, 30 and down is dry, 31 to 59
	 * is good. With no range loaded every value is good.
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
	 * DeviceModels.
	 */
	public static int humidityColor(int value, final ScoreRange humidityRange) {
		if (humidityRange != null && value >= humidityRange.getMaxValue()) {
			return InvidyoApplication.instance.getResources().getColor(R.color.hum_wet);
		} else if (humidityRange != null && value <= humidityRange.getMinValue()) {
			return InvidyoApplication.instance.getResources().getColor(R.color.hum_dry);
		} else {
			return DeviceModels.getTopMenuGradientColor();
		}
	}

	/**
	 * Same thresholds again, with white as the in-range colour.
	 */
	public static int humidityColorAlt(int value, final ScoreRange humidityRange) {
		if (humidityRange != null && value >= humidityRange.getMaxValue()) {
			return InvidyoApplication.instance.getResources().getColor(R.color.hum_wet);
		} else if (humidityRange != null && value <= humidityRange.getMinValue()) {
			return InvidyoApplication.instance.getResources().getColor(R.color.hum_dry);
		} else {
			return DeviceModels.getWhiteColor();
		}
	}

	@Override
	public void cycleMode() {
		super.cycleMode();
	}

	public final class LoadHumidityTask extends BaseAsyncTask<String, Void, String> {
		final HumidityFragment fragment = HumidityFragment.this;

		public LoadHumidityTask() {
		}

		@Override
		public String doInBackground(final String... params) {
			final HumidityFragment fragment = HumidityFragment.this;

			try {
				final List<ScoreRange> ranges = InvidyoApi.getDetectionRules(((WatchCameraActivity) fragment.getHostActivity()).currentResource.deviceId, (BaseActivity) fragment.getHostActivity());
				// If several level 3 rules exist, the last one wins.
				for (ScoreRange range : ranges) {
					if (range.level == 3) {
						humidityRange = range;
					}
				}

				// Sensor type 3 readings from now minus oneDayMillis. Any failure, including a
				// null rule list, is swallowed and spans keeps its previous value.
				spans = InvidyoApi.getCameraSensorData(3, System.currentTimeMillis() - DeviceModels.oneDayMillis, ((WatchCameraActivity) fragment.getHostActivity()).currentResource.cameraId, (BaseActivity) fragment.getHostActivity());
			} catch (Exception ignored) {
			}
			return null;
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			final HumidityFragment fragment = HumidityFragment.this;

			// Axis bounds start at 0 and 60 and only widen to fit the readings and the rule
			// limits.
			int min = 0;
			int max = 60;

			// With no data the task deregisters itself and draws nothing.
			if (fragment.spans == null) {
				try {
					((WatchCameraActivity) fragment.getActivity()).removeTask(LoadHumidityTask.this);
				} catch (Exception ignored) {
				}
				return;
			}

			final List<i9.o_2> xVals = new ArrayList<>();
			// Sized for every span but filled only for spans with both start and end, so skipped
			// spans leave trailing slots at 0.
			final int[] valueColors = new int[fragment.spans.size()];
			int count = 0;

			for (final TimeSpan span : fragment.spans) {
				if (span.start != null && span.end != null) {
					// Each point takes start as x and end, truncated to int, as the humidity
					// value.
					final int y = span.end.intValue();
					max = (int) Math.max(max, y);
					min = (int) Math.min(min, y);

					xVals.add(new i9.o_2(span.start.longValue(), y));
					valueColors[count] = fragment.colorForValue(y);
					count = count + 1;
				}
			}

			// Returns without deregistering when no span was usable.
			if (xVals.size() == 0) {
				return;
			}

			final i9.q_2 set1 = new i9.q_2(xVals);

			set1.t0(valueColors);
			set1.s0();

			set1.y = 4;
			set1.C = q9.g_2.c(2);
			set1.B = q9.g_2.c(4);
			set1.E = false;
			set1.F = true;
			set1.j = false;

			set1.t0(valueColors);

			set1.u = false;
			set1.v = false;
			set1.n0(InvidyoApplication.instance.getResources().getColor(R.color.hum_good));

			final i9.p_2 data = new i9.p_2(set1);


			fragment.chart.setData(data);
			fragment.chart.setDrawGridBackground(false);

			fragment.chart.getAxisLeft().s = false;
			fragment.chart.getAxisLeft().s = false;

			fragment.chart.getAxisRight().s = false;
			fragment.chart.getAxisRight().r = false;
			fragment.chart.getAxisRight().F = false;
			fragment.chart.getAxisRight().s = false;
			fragment.chart.getAxisRight().t = false;

			fragment.chart.getLegend().a = false;

			fragment.chart.getXAxis().i(new ValueFormatter());
			fragment.chart.getXAxis().r = false;
			fragment.chart.getXAxis().F = 2;
			fragment.chart.getXAxis().h(8);
			fragment.chart.getAxisLeft().G = false;


			fragment.chart.getDescription().a = false;

			// disable zoom and drag gestures
			fragment.chart.setPinchZoom(false);
			fragment.chart.setScaleXEnabled(false);
			fragment.chart.setScaleYEnabled(false);
			fragment.chart.setDragEnabled(false);
			// Zoom and drag are off, but touches still reach the gesture detector for swipes.
			fragment.chart.setOnTouchListener(new TouchForwardListener(LoadHumidityTask.this));

			try {
				fragment.chart.setMarker(fragment.new HumidityMarkerView(fragment.getHostActivity()));
			} catch (LoadException e) {
			}

			// Requires humidityRange, which is set only when a level 3 rule was found.
			final float maxRange = fragment.humidityRange.getMaxValue();
			final float minRange = fragment.humidityRange.getMinValue();

			// Readings 35 to 58 with a 40 to 70 rule give max 70 and min 0, passed on below as 71
			// and -1. Fractional limits are truncated.
			max = maxRange > max ? (int) maxRange : max;
			min = minRange < min ? (int) minRange : min;

			fragment.chart.getAxisLeft().f(max + 1);
			fragment.chart.getAxisLeft().g(min - 1);

			final h9.g_2 maxLine = new h9.g_2(maxRange);
			maxLine.h = InvidyoApplication.instance.getResources().getColor(R.color.hum_wet);
			maxLine.b(1f);
			maxLine.a();

			fragment.chart.getAxisLeft().a(maxLine);

			final h9.g_2 minLine = new h9.g_2(minRange);
			minLine.h = InvidyoApplication.instance.getResources().getColor(R.color.hum_dry);
			minLine.b(1f);
			minLine.a();

			fragment.chart.getAxisLeft().a(minLine);

			fragment.chart.invalidate();

			// Deregisters only after drawing, then refreshes the current value so its colours use
			// the loaded range.
			try {
				((WatchCameraActivity) fragment.getHostActivity()).removeTask(LoadHumidityTask.this);
			} catch (LoadException e) {
			}

			fragment.showValue(fragment.current());

		}
	}

	/**
	 * Chart marker that tints its icon by the point's humidity and shows the value as a whole
	 * number.
	 */
	public final class HumidityMarkerView extends h9.h {
		private final TextView valueText;
		private final ImageView iconView;

		private q9.d_2 cachedOffset;

		public HumidityMarkerView(FragmentActivity context) {
			super(context);
			valueText = (TextView) findViewById(R.id.tvContent);
			iconView = (ImageView) findViewById(R.id.sensor_marker_wrapper);
		}

		@Override
		public void a(i9.o_2 e, k9.d_2 highlight) {
			final int value = (int) e.a();
			final int color = colorForValue(value);

			iconView.setColorFilter(color);

			final String text = "" + (int) e.a();
			valueText.setText(text);

			super.a(e, highlight);
		}


		@Override
		public q9.d_2 getOffset() {
			// The offset of minus half the width and minus the full height is built on first use
			// and reused, so later size changes do not alter it.
			if (cachedOffset == null) {
				cachedOffset = new q9.d_2(-(getWidth() / 2), -getHeight());
			}

			return cachedOffset;
		}
	}
}
