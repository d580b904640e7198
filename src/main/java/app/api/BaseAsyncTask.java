/*
 * Re-declares AsyncTask's protected pre- and post-execute hooks as public, each only calling the
 * superclass.
 */
package app.api;

import android.os.AsyncTask;

public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @Override public void onPostExecute(Result result) {
        super.onPostExecute(result);
    }

    @Override public void onPreExecute() {
        super.onPreExecute();
    }

}
