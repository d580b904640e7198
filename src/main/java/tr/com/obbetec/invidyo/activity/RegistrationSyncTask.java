/*
 * Sends an already stored push registration id to the server on a background task that is
 * registered with the host activity first. When the server accepts it, the id is saved under
 * registration_id_synced in the given preferences.
 */
package tr.com.obbetec.invidyo.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.airbnb.lottie.LottieAnimationView;

import app.api.BaseAsyncTask;
import app.api.InvidyoApi;
import app.auth.RegistrationHost;

public final class RegistrationSyncTask implements Runnable {
    public final RegistrationHost parent;
    public final String registrationId;
    public final SharedPreferences preferences;

    public RegistrationSyncTask(RegistrationHost registrationHost, String registrationId, SharedPreferences sharedPreferences) {
        this.parent = registrationHost;
        this.registrationId = registrationId;
        this.preferences = sharedPreferences;
    }

    @Override
    public final void run() {
        LottieAnimationView animationView = this.parent.activity.loadingAnimation;
        // Sends the stored token to the server and marks it as synced once it was accepted
        BaseAsyncTask baseAsyncTask = new BaseAsyncTask() {
            @Override
            public final Object doInBackground(Object[] params) {
                // registration_id_synced is written only when registerPushToken returns true, so a
                // failed attempt leaves any earlier synced value unchanged. apply queues the write
                // without blocking this background thread.
                if (InvidyoApi.registerPushToken(RegistrationSyncTask.this.registrationId, RegistrationSyncTask.this.parent.activity)) {
                    RegistrationSyncTask.this.preferences.edit().putString("registration_id_synced", RegistrationSyncTask.this.registrationId).apply();
                }
                return "";
            }
        };
        this.parent.activity.addTask(baseAsyncTask);
        baseAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }
}
