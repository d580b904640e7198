/*
 * Fades the setup activity's progressBar to fully transparent over 300 ms. The
 * ViewPropertyAnimator starts on its own without start().
 */
package app.auth;

import tr.com.obbetec.invidyo.activity.SetupV2Activity;

public final class FadeOutHintTask implements Runnable {
	public final SetupV2Activity activity;

	public FadeOutHintTask(SetupV2Activity setupV2Activity) {
		this.activity = setupV2Activity;
	}

	@Override
	public final void run() {
		this.activity.progressBar.animate().alpha(0.0f).setDuration(300L);
	}
}
