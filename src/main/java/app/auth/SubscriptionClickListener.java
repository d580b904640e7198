/*
 * Opens InAppSubscriptionActivity from the main menu. The click calls trackEvent with
 * "MainMenuSubscriptionClick" and hideMenu, pauses players with true when the host is a
 * WatchCameraActivity, then starts the subscription screen.
 */
package app.auth;

import android.content.Intent;
import android.view.View;

import tr.com.obbetec.invidyo.activity.InAppSubscriptionActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class SubscriptionClickListener implements View.OnClickListener {
    public final SignInActivity activity;

    public SubscriptionClickListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SignInActivity activity = this.activity;
        activity.trackEvent("MainMenuSubscriptionClick", null);
        activity.hideMenu();

        if (activity instanceof WatchCameraActivity) {
            ((WatchCameraActivity) activity).pausePlayers(true);
        }
        // CLEAR_TOP returns to an InAppSubscriptionActivity already in the task by finishing the
        // activities above it, and NO_ANIMATION drops the transition.
        activity.startActivity(
                new Intent(activity, InAppSubscriptionActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }
}
