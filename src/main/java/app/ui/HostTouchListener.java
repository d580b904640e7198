/*
 * Passes every touch on the view to the owning fragment's gesture detector.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

public final class HostTouchListener implements View.OnTouchListener {
    public final TemperatureFragment.TemperatureLoadTask host;

    public HostTouchListener(TemperatureFragment.TemperatureLoadTask host) {
        this.host = host;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        this.host.owner.gestureDetector.onTouchEvent(event);
        // Returning false leaves the event unconsumed, so the view still handles its own touch as
        // usual.
        return false;
    }
}
