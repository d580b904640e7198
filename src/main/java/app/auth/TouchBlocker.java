/*
 * Returning true from onTouch keeps the view's own onTouchEvent from running, so its click
 * handling never fires.
 */
package app.auth;

import android.view.MotionEvent;
import android.view.View;

// Consumes every touch event
public final class TouchBlocker implements View.OnTouchListener {
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
