/*
 * Runs on the UI thread after UpdatesCallback succeeds. It shows two alert views when
 * BaseActivity.sessionStarted is true and sets them to GONE otherwise.
 */
package app.auth;

import android.view.View;

import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;

public final class AlertVisibilityTask implements Runnable {
	public final UpdatesCallback activity;

	public AlertVisibilityTask(UpdatesCallback updatesCallback) {
		this.activity = updatesCallback;
	}

	@Override
	public final void run() {
		// Each view has its own try. findViewById returns null in a layout without that id, and
		// the resulting exception then skips only that one view.
		try {
			View text = activity.activity.findViewById(R.id.support_button_alert);
			View alertIndicator = text;
			int visibility = BaseActivity.sessionStarted ? View.VISIBLE : View.GONE;
			alertIndicator.setVisibility(visibility);
		} catch (Exception ignored) {
		}

		try {
			View text = activity.activity.findViewById(R.id.menu_button_alert);
			View alertIndicator = text;
			int visibility = BaseActivity.sessionStarted ? View.VISIBLE : View.GONE;
			alertIndicator.setVisibility(visibility);
		} catch (Exception ignored) {
		}
	}
}
