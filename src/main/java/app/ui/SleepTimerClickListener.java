/*
 * Opens the sleep time picker in the watch camera activity's fragment manager under the tag
 * "sleepTimePicker". The picker is seeded with the session's finish time, 4 as its third argument,
 * and the session itself. A detached fragment ignores the click.
 */
package app.ui;

import android.view.View;

import app.api.LoadException;
import app.model.Session;

public final class SleepTimerClickListener implements android.view.View.OnClickListener {
	public final SleepAnalysisFragment fragment;
	public final Session session;

	public SleepTimerClickListener(SleepAnalysisFragment f, Session session) {
		this.fragment = f;
		this.session = session;
	}

	@Override
	public void onClick(View v) {
		try {
			SleepAnalysisFragment.TimePickerFragment newFragment =
					new SleepAnalysisFragment.TimePickerFragment(fragment, session.getFinishTime(), 4, session);
			newFragment.show(fragment.getWatchCameraActivity().getSupportFragmentManager(), "sleepTimePicker");
		} catch (LoadException e) {
		}
	}
}
