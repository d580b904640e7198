/*
 * Reloads the day view for the task's fragment, passing the task's expand flag and true.
 */
package app.ui;

public final class ApplyRunnable implements Runnable {
	public final LiveViewFragment.RecentsLoadTask task;

	public ApplyRunnable(LiveViewFragment.RecentsLoadTask t) {
		task = t;
	}

	@Override
	public void run() {
		task.fragment.startDayLoad(task.expandOnLoad, true);
	}
}
