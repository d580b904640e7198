/*
 * Opens the sleep time picker at the session's resolved start, passing 2 and the session, under
 * the tag sleepTimePicker. A LoadException from the host activity cancels the click.
 */
package app.ui;

import android.view.View;

import app.model.Session;
import app.api.LoadException;

final class SleepStartClickListener implements View.OnClickListener {
	private final Session sleepTime;
	private final SleepAnalysisFragment fragment;

	SleepStartClickListener(final SleepAnalysisFragment fragment, final Session sleepTime) {
		this.fragment = fragment;
		this.sleepTime = sleepTime;
	}

	@Override
	public void onClick(View v) {
		try {
			// With no resolvable start, manual is cleared before the picker resolves the start
			// again; that second value must be non-null.
			if (sleepTime.resolveStart() == null) {
				sleepTime.manual = false;
			}

			SleepAnalysisFragment.TimePickerFragment timePickerFragment = new SleepAnalysisFragment.TimePickerFragment(fragment, sleepTime.resolveStart().longValue(), 2, sleepTime);
			timePickerFragment.show(fragment.getWatchCameraActivity().getSupportFragmentManager(), "sleepTimePicker");
		} catch (LoadException e) {
		}

	}
}
