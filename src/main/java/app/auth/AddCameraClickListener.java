/*
 * Opens the camera setup screen SetupV2Activity from the main menu. The click calls trackEvent
 * with "MainMenuAddNewCameraClick" and hideMenu, and pauses players with true when the host is a
 * WatchCameraActivity. Then it launches setup.
 */
package app.auth;

import android.content.Intent;
import android.view.View;

import tr.com.obbetec.invidyo.activity.SetupV2Activity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class AddCameraClickListener implements View.OnClickListener {

    public final SignInActivity activity;

    public AddCameraClickListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SignInActivity activity = this.activity;
        activity.trackEvent("MainMenuAddNewCameraClick", null);
        activity.hideMenu();

        if (activity instanceof WatchCameraActivity) {
            ((WatchCameraActivity) activity).pausePlayers(true);
        }
        // CLEAR_TOP reuses a SetupV2Activity already in the task by clearing what sits above it,
        // and NO_ANIMATION suppresses the switch animation.
        activity.startActivity(
                new Intent(activity, SetupV2Activity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }
}
