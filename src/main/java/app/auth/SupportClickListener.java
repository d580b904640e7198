/*
 * Opens SupportActivity from the main menu. The click calls trackEvent with
 * "MainMenuSupportClick", then hideMenu, and pauses players with true if the host is a
 * WatchCameraActivity before starting the support screen.
 */
package app.auth;

import android.content.Intent;
import android.view.View;

import tr.com.obbetec.invidyo.activity.SupportActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class SupportClickListener implements View.OnClickListener {
    public final SignInActivity activity;

    public SupportClickListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SignInActivity activity = this.activity;
        activity.trackEvent("MainMenuSupportClick", null);

        activity.hideMenu();
        if (activity instanceof WatchCameraActivity) {
            ((WatchCameraActivity) activity).pausePlayers(true);
        }
        // The flag set clears activities above an existing SupportActivity instead of stacking a
        // second one, and shows no transition animation.
        activity.startActivity(
                new Intent(activity, SupportActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }
}
