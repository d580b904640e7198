package app.auth;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;

import app.api.BaseAsyncTask;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.RegistrationSyncTask;
import tr.com.obbetec.invidyo.activity.RegistrationTokenListener;

/**
 * Keeps the push registration current (BaseActivity.refreshSubscription). With force, or with no
 * stored token, it asks Firebase for the token (RegistrationTokenListener stores and uploads it);
 * otherwise a stored token the server has not accepted yet is uploaded again
 * (RegistrationSyncTask).
 */
public final class RegistrationHost extends BaseAsyncTask<String, Void, String> {

    public final BaseActivity activity;
    public final boolean force;

    public RegistrationHost(BaseActivity activity, boolean force) {
        this.activity = activity;
        this.force = force;
    }

    @Override
    public final String doInBackground(String... params) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String registrationId = preferences.getString("registration_id", "");
        if (force || registrationId.isEmpty()) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new RegistrationTokenListener(this));
        } else if (!registrationId.equals(preferences.getString("registration_id_synced", ""))) {
            activity.runOnUiThread(new RegistrationSyncTask(this, registrationId, preferences));
        }
        return "";
    }

    @Override
    public final void onPostExecute(String result) {
        super.onPostExecute(result);
        activity.removeTask(this);
    }
}
