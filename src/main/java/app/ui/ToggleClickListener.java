/*
 * On click, collapses the live view panel to its middle position when the current resource's
 * device type is 2 and expands it otherwise; a detached fragment ignores the click.
 */
package app.ui;

import android.view.View;

import app.api.LoadException;
import tr.com.obbetec.invidyo.InvidyoApplication;

public final class ToggleClickListener implements android.view.View.OnClickListener {
	public final LiveViewFragment.RecentsLoadTask task;

	public ToggleClickListener(LiveViewFragment.RecentsLoadTask t) {
		task = t;
	}

	@Override
	public void onClick(View v) {
		try {
			if (InvidyoApplication.getDeviceType(task.fragment.getWatchCameraActivity().currentResource.id) == 2) {
				LiveViewFragment.collapsePanelToMid(task.fragment);
			} else {
				LiveViewFragment.expandPanel(task.fragment);
			}
		} catch (LoadException e) {
		}
	}
}
