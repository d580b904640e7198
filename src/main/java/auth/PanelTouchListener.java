package auth;

import android.view.MotionEvent;
import android.view.View;

import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

/**
 * Set on the bottom menu drawer while it is expanded: a touch on the drawer outside its buttons
 * collapses it. resetBottomMenu takes this listener off again.
 */
public final class PanelTouchListener implements View.OnTouchListener {
    public final WatchCameraActivity activity;

    public PanelTouchListener(WatchCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.resetBottomMenu();
        }
        return true;
    }
}
