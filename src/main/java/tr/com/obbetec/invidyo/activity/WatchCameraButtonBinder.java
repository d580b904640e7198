/*
 * When run, makes the activity's title-and-arrow container toggle the camera selector on every
 * tap; a view holds one click listener, so this replaces any listener the container had.
 */
package tr.com.obbetec.invidyo.activity;

import android.view.View;

public final class WatchCameraButtonBinder implements Runnable {
    public final WatchCameraActivity.RefreshTask watchCameraHolder;

    public WatchCameraButtonBinder(WatchCameraActivity.RefreshTask refreshTask) {
        this.watchCameraHolder = refreshTask;
    }

    @Override
    public final void run() {
        this.watchCameraHolder.activity.titleAndArrowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WatchCameraButtonBinder.this.watchCameraHolder.activity.toggleCameraSelect();
            }
        });
    }
}
