/*
 * Touch listener returning true, so the view's own touch handling and clicks never run and touches
 * stop there.
 */
package tr.com.obbetec.invidyo.activity;

import android.view.MotionEvent;
import android.view.View;

// Consumes every touch event.
public final class WatchCameraTouchBlockerA implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
