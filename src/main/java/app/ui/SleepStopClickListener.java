/*
 * Opens the sleep time picker at the session's end time, passing 3 and the session, under the tag
 * sleepTimePicker. If the host activity cannot be resolved, the click does nothing; the end time
 * must be non-null for longValue.
 */
package app.ui;

import android.view.View;

import app.model.Session;
import app.api.LoadException;

final class SleepStopClickListener implements View.OnClickListener {
	private final Session sleepTime;
	private final SleepAnalysisFragment fragment;

	SleepStopClickListener(final SleepAnalysisFragment fragment, final Session sleepTime) {
		this.fragment = fragment;
		this.sleepTime = sleepTime;
	}

	@Override
	public void onClick(View v) {
		try {
			SleepAnalysisFragment.TimePickerFragment timePickerFragment = new SleepAnalysisFragment.TimePickerFragment(fragment, sleepTime.getEndTime().longValue(), 3, sleepTime);
			timePickerFragment.show(fragment.getWatchCameraActivity().getSupportFragmentManager(), "sleepTimePicker");
		} catch (LoadException e) {
		}
	}
}
