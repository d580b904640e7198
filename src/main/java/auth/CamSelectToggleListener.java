package auth;

import android.view.View;

import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

/**
 * Put back on the title after the camera selector closes, so the next click opens it again.
 */
public final class CamSelectToggleListener implements View.OnClickListener {
    public final WatchCameraActivity activity;

    public CamSelectToggleListener(WatchCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.toggleCameraSelect();
    }
}
