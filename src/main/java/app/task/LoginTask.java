package app.task;

import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import app.api.BaseAsyncTask;
import app.api.InvidyoApi;
import app.auth.LaunchRouteTask;
import app.auth.SignInActivity;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;

/**
 * Email/password login from the login screen. It sends the username and password stored on the
 * application. On success the session is kept and LaunchRouteTask picks the next screen on its own
 * thread. A rejected login clears the stored credentials and shows the error on the password field
 * (or a toast for an unverified account); no answer at all shows a connection toast.
 */
public final class LoginTask extends BaseAsyncTask<String, Void, String> {
    public final BaseActivity activity;
    public final TextInputLayout passwordLayout;

    public LoginTask(BaseActivity activity, TextInputLayout passwordLayout) {
        this.activity = activity;
        this.passwordLayout = passwordLayout;
    }

    @Override
    public final String doInBackground(String... args) {
        String result = null;
        try {
            result = InvidyoApi.login(InvidyoApplication.getUsername(), InvidyoApplication.getPassword(), activity);
        } catch (Exception e) {
            InvidyoApplication.logException(e);
        }
        return result;
    }

    @Override
    public final void onPostExecute(String result) {
        super.onPostExecute(result);

        if ("success".equals(result)) {
            // An email login replaces any social login recorded before.
            InvidyoApplication.setLoginType("");
            if (activity instanceof SignInActivity) {
                new Thread(new LaunchRouteTask((SignInActivity) activity)).start();
            }
        } else if ("unverified".equals(result)) {
            InvidyoApplication.setUsername("");
            InvidyoApplication.setPassword("");
            Toast.makeText(activity.getApplicationContext(), R.string.failed_to_login_unverified, Toast.LENGTH_LONG).show();
        } else if ("failure".equals(result) || "failure_without_code".equals(result)) {
            InvidyoApplication.setUsername("");
            InvidyoApplication.setPassword("");
            passwordLayout.setError(activity.getResources().getString(R.string.failed_to_login));
        } else {
            Toast.makeText(activity.getApplicationContext(), R.string.cant_connect, Toast.LENGTH_LONG).show();
        }

        activity.removeTask(this);
    }
}
