/*
 * Handles the notification switch. When the fragment has an emailRuleId, it registers an
 * UpdateNotificationTask carrying the new state with the activity and runs it on the thread-pool
 * executor. Without an emailRuleId it sends no update and instead asks the fragment to reload the
 * notification settings for the current camera's category and the stored synced registration id.
 */
package app.ui;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.airbnb.lottie.LottieAnimationView;
import com.sevenheaven.iosswitch.ShSwitchView;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class NotificationSwitchListener implements ShSwitchView.OnSwitchStateChangeListener {
    public final CameraSettingsFragment fragment;

    public NotificationSwitchListener(CameraSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSwitchStateChange(boolean enabled) {
        LottieAnimationView loadingView = ((BaseActivity) this.fragment.getActivity()).loadingAnimation;
        UpdateNotificationTask task = new UpdateNotificationTask(this, enabled);
        // The return keeps the reload path below from also running once an update has been
        // started.
        if (this.fragment.emailRuleId != null) {
            ((WatchCameraActivity) this.fragment.getActivity()).addTask(task);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            return;
        }
        // A missing registration_id_synced key gives an empty string as the id.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(InvidyoApplication.instance);
        this.fragment.loadNotificationSettings(((WatchCameraActivity) this.fragment.getActivity()).currentResource.category, preferences.getString("registration_id_synced", ""));
    }
}
