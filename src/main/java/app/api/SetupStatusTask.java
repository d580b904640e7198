/*
 * Posts a setup-status request with email, code and data to a fixed endpoint in the background,
 * passing the activity to HttpHelper.sendPost.
 */
package app.api;

import android.os.AsyncTask;
import app.http.HttpHelper;
import tr.com.obbetec.invidyo.activity.BaseActivity;

public final class SetupStatusTask extends AsyncTask {

    public final BaseActivity callback;
    public final String email;
    public final String code;
    public final String data;

    public SetupStatusTask(String email, String code, BaseActivity baseActivity) {
        this.callback = baseActivity;
        this.email = email;
        this.code = code;
        this.data = null;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // Keys and values alternate; null fields are sent as empty strings, and data is always
        // empty here because the constructor sets it to null.
        String[] postParams = {
                "email", this.email == null ? "" : this.email,
                "code", this.code == null ? "" : this.code,
                "data", this.data == null ? "" : this.data};
        HttpHelper.sendPost(this.callback, "https://vendor.example/vms/mobile/setupstatus", null, null, postParams);
        return null;
    }

}
