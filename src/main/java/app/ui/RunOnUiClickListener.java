/*
 * Runs the given action on the host activity's UI thread on each click; when the fragment is
 * detached, the click does nothing.
 */
package app.ui;

import android.view.View;

import app.api.LoadException;

public final class RunOnUiClickListener implements android.view.View.OnClickListener {
	public final BaseFragment fragment;
	public final Runnable action;

	public RunOnUiClickListener(BaseFragment f, Runnable a) {
		fragment = f;
		action = a;
	}

	@Override
	public void onClick(View v) {
		try {
			fragment.getHostActivity().runOnUiThread(action);
		} catch (LoadException e) {
		}
	}
}
