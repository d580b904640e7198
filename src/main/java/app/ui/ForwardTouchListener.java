/*
 * Passes every touch on a view on to the fragment's touch view while letting the touched view
 * handle it too.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

public final class ForwardTouchListener implements View.OnTouchListener {
    public final AirQualityFragment.AirQualityLoadTask host;

    public ForwardTouchListener(AirQualityFragment.AirQualityLoadTask host) {
        this.host = host;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        this.host.fragment.touchView.onTouchEvent(event);
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
