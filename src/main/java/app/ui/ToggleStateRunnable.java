/*
 * Calls postCameraStop on the fragment when built with true, and postCameraStart when built with
 * false; the flag is fixed at construction.
 */
package app.ui;

final class ToggleStateRunnable implements Runnable {

	private final LiveViewFragment fragment;
	private final boolean enabled;

	ToggleStateRunnable(final LiveViewFragment fragment, final boolean enabled) {
		this.fragment = fragment;
		this.enabled = enabled;
	}

	@Override
	public void run() {
		if (enabled) {
			fragment.postCameraStop();
		} else {
			fragment.postCameraStart();
		}

	}
}
