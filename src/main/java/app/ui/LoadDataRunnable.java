/*
 * While the fragment is still attached to an activity, starts a CameraSetupTask for the owner's
 * fragment with the owner's sinceTime and the refresh flag. The task is registered with the
 * activity before it runs on the thread pool.
 */
package app.ui;

import android.os.AsyncTask;

import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

final class LoadDataRunnable implements Runnable {
	final private boolean refresh;
	final private LiveViewFragment.EventsLoadTask owner;

	LoadDataRunnable(final LiveViewFragment.EventsLoadTask owner, final boolean refresh) {
		this.refresh = refresh;
		this.owner = owner;
	}

	@Override
	public void run() {
		if ((WatchCameraActivity) owner.fragment.getActivity() != null) {
			final WatchCameraActivity activity = (WatchCameraActivity) owner.fragment.getActivity();

			final LiveViewFragment.CameraSetupTask setupTask = new LiveViewFragment.CameraSetupTask(owner.sinceTime, owner.fragment, refresh);
			((BaseActivity) activity).addTask(setupTask);
			setupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
}
