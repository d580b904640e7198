/*
 * Chooses the first screen after sign-in and then closes the sign-in activity. If getSharedWithMe
 * returns a non-empty list and getStreamList returns none, it opens SetupV2Activity with
 * showSharingInvites set. In every other case it opens WatchCameraActivity. Afterwards it calls
 * refreshSubscription(true) and finish.
 */
package app.auth;

import android.content.Intent;

import java.util.ArrayList;

import app.api.InvidyoApi;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.activity.SetupV2Activity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class LaunchRouteTask implements Runnable {

    public final SignInActivity target;

    public LaunchRouteTask(SignInActivity activity) {
        this.target = activity;
    }

    @Override
    public final void run() {
        SignInActivity activity = target;

        ArrayList sharingCameras = InvidyoApi.getSharedWithMe(activity);
        // Example: two shared cameras and an empty stream list lead to setup with the invites
        // flag. A null or empty shared list skips the stream query entirely and goes to
        // WatchCameraActivity.
        if (sharingCameras != null &&
                sharingCameras.size() > 0) {
            if (InvidyoApi.getStreamList(false, false, false, false, false, target).size() == 0) {
                Intent intent = new Intent(activity, SetupV2Activity.class);
                intent.putExtra("showSharingInvites", true);
                activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION));
            } else {
                activity.startActivity(new Intent(activity, WatchCameraActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION));
            }
        } else {
            activity.startActivity(new Intent(activity, WatchCameraActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION));
        }

        boolean debugMode = InvidyoApplication.debugMode;
        activity.refreshSubscription(true);
        // finish runs after startActivity and refreshSubscription, so the next screen is already
        // launched when this activity leaves the task.
        activity.finish();
    }
}
