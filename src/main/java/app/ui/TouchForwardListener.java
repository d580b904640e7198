/*
 * Passes each touch on the chart to the fragment's gesture detector, then returns false so the
 * view's own touch handling still runs.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

final class TouchForwardListener implements View.OnTouchListener {

	final private HumidityFragment.LoadHumidityTask owner;

	TouchForwardListener(final HumidityFragment.LoadHumidityTask owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		owner.fragment.gestureDetector.onTouchEvent(event);
		return false;
	}
}
