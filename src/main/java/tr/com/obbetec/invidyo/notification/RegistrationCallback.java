/*
 * Receives the result of a Firebase messaging token request and saves the token under
 * registration_id in the default shared preferences. fetchToken and onNewToken both attach it to
 * getToken. A failed task stores nothing, and any exception while saving goes to the application's
 * exception logger.
 */
package tr.com.obbetec.invidyo.notification;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import tr.com.obbetec.invidyo.InvidyoApplication;

public final class RegistrationCallback implements OnCompleteListener<String> {
    @Override
    public final void onComplete(Task<String> task) {
        if (!task.isSuccessful()) {
            task.getException();
            return;
        }

        final String receivedRegId = task.getResult();
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(InvidyoApplication.instance);
            int appVersion = InvidyoApplication.instance.getPackageManager().getPackageInfo(InvidyoApplication.instance.getPackageName(), 0).versionCode;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("registration_id", receivedRegId);
            // commit writes synchronously on the calling thread.
            editor.commit();
        } catch (Exception ex) {
            InvidyoApplication.logException(ex);
        }
    }
}
