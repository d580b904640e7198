/*
 * Opens BabyInformationActivity from the main menu. The click calls trackEvent with
 * "MainMenuBabyInformationClick" and hideMenu, pauses players with true if the host is a
 * WatchCameraActivity, and then starts the new screen.
 */
package app.auth;

import android.content.Intent;
import android.view.View;

import tr.com.obbetec.invidyo.activity.BabyInformationActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class BabyInfoClickListener implements View.OnClickListener {
    public final SignInActivity activity;

    public BabyInfoClickListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SignInActivity activity = this.activity;
        activity.trackEvent("MainMenuBabyInformationClick", null);
        activity.hideMenu();

        if (activity instanceof WatchCameraActivity) {
            ((WatchCameraActivity) activity).pausePlayers(true);
        }
        // The flags clear any activities above an existing BabyInformationActivity rather than
        // adding a second one, and turn off the transition animation.
        activity.startActivity(
                new Intent(activity, BabyInformationActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }
}
