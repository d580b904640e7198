/*
 * Loads the detection rules for a query in the background, then on the UI thread sets the settings
 * fragment's temperature and humidity sliders and labels from the rules of levels 2 and 3.
 * Temperature rules are Celsius values, converted when the profile unit calls for Fahrenheit. The
 * change and track listeners are attached only after these initial values are set.
 */
package app.ui;

import app.api.BaseAsyncTask;
import app.api.InvidyoApi;
import app.api.LoadException;
import app.http.TemperatureUnit;
import app.model.ScoreRange;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;

final class RangeLoadTask extends BaseAsyncTask<Void, Void, Void> {
	final CameraSettingsFragment fragment;
	private final String query;

	RangeLoadTask(final CameraSettingsFragment fragment, final String query) {
		this.fragment = fragment;
		this.query = query;
	}

	@Override
	public Void doInBackground(final Void... params) {
		// Kept in a static field, so the result is shared by every CameraSettingsFragment and
		// outlives this task.
		CameraSettingsFragment.summaryRanges = InvidyoApi.getDetectionRules(query, (BaseActivity) fragment.getActivity());

		return null;
	}

	@Override
	public void onPostExecute(final Void result) {
		super.onPostExecute(result);

		// A LoadException here means there is no host to update, so the sliders, labels and
		// listeners are left untouched.
		try {
			fragment.getHostActivity();
		} catch (LoadException e) {
			return;
		}

		if (CameraSettingsFragment.summaryRanges != null) {
			for (ScoreRange summaryRange : CameraSettingsFragment.summaryRanges) {
				if (summaryRange.level == 2) {

					// Slider ends are cut to whole numbers after conversion, since intValue
					// truncates; e.g. a converted 68.9 becomes 68.
					if (InvidyoApplication.profile.unit.equals(TemperatureUnit.FAHRENHEIT)) {
						fragment.temperatureRange.setStart(InvidyoApi.celsiusToFahrenheit(summaryRange.getMinValue()).intValue());
						fragment.temperatureRange.setEnd(InvidyoApi.celsiusToFahrenheit(summaryRange.getMaxValue()).intValue());
					} else {
						fragment.temperatureRange.setStart(summaryRange.getMinValue().intValue());
						fragment.temperatureRange.setEnd(summaryRange.getMaxValue().intValue());
					}

					if (InvidyoApplication.profile.unit.equals(TemperatureUnit.CELSIUS)) {
						// The label uses the temp_range format with the min and max as whole
						// numbers.
						fragment.temperatureRangeText.setText(fragment.getResources().getString(R.string.temp_range, summaryRange.getMinValue().intValue(), summaryRange.getMaxValue().intValue()));
					} else {
						fragment.temperatureRangeText.setText(fragment.getResources().getString(R.string.temp_range, InvidyoApi.celsiusToFahrenheit(summaryRange.getMinValue()).intValue(), (InvidyoApi.celsiusToFahrenheit(summaryRange.getMaxValue()).intValue())));
					}
				}

				// Humidity needs no unit conversion. If several rules share a level, the last one
				// in the list sets the slider and label.
				if (summaryRange.level == 3) {
					fragment.humidityRange.setStart(summaryRange.getMinValue().intValue());
					fragment.humidityRange.setEnd(summaryRange.getMaxValue().intValue());
					fragment.humidityRangeText.setText(fragment.getResources().getString(R.string.hum_range, summaryRange.getMinValue().intValue(), summaryRange.getMaxValue().intValue()));
				}
			}
		}

		// Attached even when summaryRanges is null, so the sliders stay interactive with the
		// values they already had.
		fragment.temperatureRange.setOnChangeRangeListener(new RangeChangeListener(RangeLoadTask.this));
		fragment.temperatureRange.setOnTrackRangeListener(new RangeLabelUpdater(RangeLoadTask.this));

		fragment.humidityRange.setOnChangeRangeListener(new HumRangeStartListener(RangeLoadTask.this));
		fragment.humidityRange.setOnTrackRangeListener(new HumRangeListener(RangeLoadTask.this));
	}
}
