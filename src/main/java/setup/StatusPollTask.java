/*
 * Runs the setup-state polling loop on an AsyncTask worker thread. Each round posts the activity's
 * setupKey to the setup-state endpoint and turns the reply into an upper-cased status on the
 * fragment. It then hands that status to StatusUpdateRunnable on the UI thread, and shows the tip
 * and troubleshoot views through their own runnables. The loop ends on a terminal status or once
 * the fragment clears loading.
 */
package setup;

import android.view.View;
import android.view.WindowManager;

import app.api.BaseAsyncTask;
import app.api.LoadException;

import app.http.HttpHelper;
import app.http.XmlResponseParser;

import java.util.ArrayList;
import java.util.Locale;

import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.SetupV2Activity;

public final class StatusPollTask extends BaseAsyncTask<Void, Void, Void> {

    public final SetupStatusFragment fragment;

    /**
     * Counts only rounds that got a non-empty reply and a non-terminal status; it drives the
     * troubleshoot button and the forced failure.
     */
    public int pollCount = 0;

    public StatusPollTask(SetupStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Void doInBackground(Void... params) {
        try {
            fragment.getHostActivity().runOnUiThread(new KeepScreenOnRunnable(this));
        } catch (LoadException ignored) {
        }

        while (fragment.loading) {
            String url = "https://camera-service.example/vms/mobile/setupstate";

            String post = HttpHelper.sendPost((BaseActivity) fragment.getActivity(), url, null, null, "key", ((SetupV2Activity) fragment.getActivity()).setupKey);
            String response = "";

            // A null or empty reply waits 2 s and retries without adding to pollCount.
            if (post != null && !post.equals("")) {
                response = post;
            } else {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ignored) {
                }
                continue;
            }

            ArrayList<String> parsed = XmlResponseParser.parseResponse(9, response, (BaseActivity) fragment.getActivity());

            // A null or empty parse result is treated as still waiting.
            if (parsed != null && parsed.size() != 0) {
                fragment.status = parsed.get(0).toUpperCase(Locale.ENGLISH);
            } else {
                fragment.status = "WAITING";
            }

            // Rounds are counted after this check, so the 77th counted reply is forced to FAILED,
            // after at least 152 s of 2 s sleeps plus request time.
            if (pollCount > 75) {
                fragment.status = "FAILED";
            }

            final String oldStatus = fragment.status;

            try {
                // The runnable reads fragment.status when it runs, not at the moment it is posted.
                fragment.getHostActivity().runOnUiThread(new StatusUpdateRunnable(this));
            } catch (LoadException ignored) {
            }

            // A terminal status ends the task; the runnable posted just above shows its result.
            if (fragment.status != null && (fragment.status.contains("FINISHED") || fragment.status.contains("FAILED") || fragment.status.contains("NO_SUBSCRIPTION") ||
                    fragment.status.contains("NO_CAM_ENTITY") || fragment.status.contains("ALREADY_EXIST") || fragment.status.contains("OTHER_ACCOUNT"))) {
                return null;
            }

            ++pollCount;
            if (fragment.tipCards.getVisibility() != View.VISIBLE) {
                fragment.getSetupActivity().runOnUiThread(new ShowTipsRunnable(fragment));
            }

            // From the 31st counted round on, the troubleshoot button is shown.
            if (pollCount > 30) {
                fragment.getSetupActivity().runOnUiThread(new ShowTroubleshootRunnable(this));
            }

            try {
                Thread.sleep(2000);
            } catch (InterruptedException ignored) {
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        try {
            fragment.getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (LoadException ignored) {
        }
    }
}
