/*
 * Records where a touch goes down into the fragment's shared tmpFloats array, which
 * TimelineClickListener later reads to turn the tap's y position into a time.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

public final class TouchPositionListener implements View.OnTouchListener {
  public final SleepAnalysisFragment outer;

  public TouchPositionListener(SleepAnalysisFragment outer) {
    this.outer = outer;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // Capture the position
        outer.tmpFloats[0] = event.getX();
        // There is no break here, so ACTION_DOWN falls through to default.
        outer.tmpFloats[1] = event.getY();
        // Don't consume the event
      default:
        // It always returns false, so the view still gets the event and can fire its click
        // listener.
        return false;
    }
  }
}
