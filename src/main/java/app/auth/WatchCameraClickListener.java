/*
 * Returns to WatchCameraActivity from the main menu after calling trackEvent with
 * "MainMenuWatchCameraClick" and hideMenu. When the host is itself a WatchCameraActivity, its
 * players are paused with true first, and then that activity class is launched again.
 */
package app.auth;

import android.content.Intent;
import android.view.View;

import app.api.ApiConstants;

import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class WatchCameraClickListener implements View.OnClickListener {
    public final SignInActivity activity;

    public WatchCameraClickListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SignInActivity activity = this.activity;
        activity.trackEvent("MainMenuWatchCameraClick", null);

        activity.hideMenu();
        if (activity instanceof WatchCameraActivity) {
            ((WatchCameraActivity) activity).pausePlayers(true);
        }
        Intent intent = new Intent(activity, WatchCameraActivity.class);
        Integer requestTimeout = ApiConstants.requestTimeout;
        // With CLEAR_TOP, an existing WatchCameraActivity in the task has every activity above it
        // cleared, so the menu leads back to it rather than stacking a copy.
        activity.startActivity(
                intent
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }
}
