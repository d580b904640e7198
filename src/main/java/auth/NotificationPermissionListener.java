package auth;

import android.view.View;

import androidx.core.app.ActivityCompat;

import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

/**
 * Button of the notification permission rationale: hides the rationale and asks for the
 * permission, with the request code requestNotificationPermission uses.
 */
public final class NotificationPermissionListener implements View.OnClickListener {
    public final WatchCameraActivity activity;

    public NotificationPermissionListener(WatchCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.findViewById(R.id.notification_permission_rationale_panel).setVisibility(View.GONE);
        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.POST_NOTIFICATIONS"}, 112);
    }
}
