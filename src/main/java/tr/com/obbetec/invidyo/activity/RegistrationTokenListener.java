/*
 * Completion listener for a task that produces a push registration token. On success it stores the
 * token as registration_id. Then, like RegistrationSyncTask, it sends the token to the server on a
 * background task added to the host activity, and saves it as registration_id_synced once the
 * server accepts it.
 */
package tr.com.obbetec.invidyo.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.api.BaseAsyncTask;
import app.api.InvidyoApi;
import app.auth.RegistrationHost;
import tr.com.obbetec.invidyo.InvidyoApplication;

public final class RegistrationTokenListener implements OnCompleteListener<String> {
    public final RegistrationHost parent;

    public RegistrationTokenListener(RegistrationHost registrationHost) {
        this.parent = registrationHost;
    }

    @Override
    public final void onComplete(final Task<String> task) {
        // A failed token task returns at once: no preference changes and nothing is sent.
        if (!task.isSuccessful()) {
            task.getException();
            return;
        }
        final String registrationId = task.getResult();
        // Any exception while saving the token or starting the upload goes to
        // InvidyoApplication.logException and does not escape the completion callback.
        try {
            final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(InvidyoApplication.instance);
            SharedPreferences.Editor editor = defaultSharedPreferences.edit();
            editor.putString("registration_id", registrationId);
            // commit writes synchronously before returning, so registration_id is stored even if
            // the upload below fails or never starts.
            editor.commit();
            LottieAnimationView animationView = this.parent.activity.loadingAnimation;
            // Sends the token to the server and remembers it once it was accepted
            BaseAsyncTask baseAsyncTask = new BaseAsyncTask() {
                @Override
                public final Object doInBackground(Object[] params) {
                    if (InvidyoApi.registerPushToken(registrationId, RegistrationTokenListener.this.parent.activity)) {
                        defaultSharedPreferences.edit().putString("registration_id_synced", registrationId).apply();
                    }
                    return "";
                }
            };
            this.parent.activity.addTask(baseAsyncTask);
            baseAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } catch (Exception e) {
            InvidyoApplication.logException(e);
        }
    }
}
