/*
 * Polls the setup server on a worker thread until the camera setup reaches a final status. Each
 * round sends the setup key held by SetupActivity and stores the parsed status on
 * SetupStatusFragment. It then posts UpdateSetupStatusRunnable, which redraws the screen from that
 * shared field. The loop runs only while the fragment's volatile started flag stays set; onPause
 * clears that flag before it cancels the task.
 */
package app.setup;

import android.view.WindowManager;

import app.api.BaseAsyncTask;
import app.api.LoadException;
import app.auth.SetupActivity;
import app.http.HttpHelper;
import app.http.XmlResponseParser;

import java.util.ArrayList;
import java.util.Locale;

import tr.com.obbetec.invidyo.activity.BaseActivity;

public final class PollSetupStateTask extends BaseAsyncTask<Void, Void, Void> {
    public final SetupStatusFragment fragment;
    public int attempts = 0;

    public PollSetupStateTask(SetupStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Void doInBackground(Void... params) {
        boolean sleepNeeded = true;

        try {
            this.fragment.getHostActivity().runOnUiThread(new KeepScreenOnRunnable(this));
        } catch (LoadException ignored) {
        }

        while (sleepNeeded) {
            // cancel(true) only interrupts the sleep, and that interrupt is caught; this check of
            // started is what ends the loop.
            if (this.fragment.started) {
                String response = HttpHelper.sendPost((BaseActivity) this.fragment.getActivity(), "https://portal.example/vms/mobile/setupstate", null, null, "key", ((SetupActivity) this.fragment.getActivity()).setupKey);
                // an empty response counts as WAITING, so it is waited for and counted like any other
                {
                    ArrayList<String> statusStrings = (response != null && !response.equals("")) ? XmlResponseParser.parseResponse(9, response, (BaseActivity) this.fragment.getActivity()) : null;
                    if (statusStrings != null && statusStrings.size() != 0) {
                        // The ENGLISH locale keeps upper-casing the same on devices whose default
                        // locale is Turkish, so the contains checks below still match.
                        this.fragment.status = ((String)statusStrings.get(0)).toUpperCase(Locale.ENGLISH);
                    } else {
                        this.fragment.status = "WAITING";
                    }

                    // Checked before the increment: round 1 sees 0, so FAILED is forced on round
                    // 77, after 76 sleeps of 2 s, about 152 s plus request time.
                    if (this.attempts > 75) {
                        this.fragment.status = "FAILED";
                    }

                    String status = this.fragment.status;
                    try {
                        // The runnable reads fragment.status when it runs on the UI thread, not a
                        // copy taken here.
                        this.fragment.getHostActivity().runOnUiThread(new UpdateSetupStatusRunnable(this));
                    } catch (LoadException ignored) {
                    }

                    if (this.fragment.status != null && (this.fragment.status.contains("FINISHED") || this.fragment.status.contains("FAILED") || this.fragment.status.contains("NO_SUBSCRIPTION") || this.fragment.status.contains("NO_CAM_ENTITY") || this.fragment.status.contains("ALREADY_EXIST") || this.fragment.status.contains("OTHER_ACCOUNT"))) {
                        sleepNeeded = false;
                    } else {
                        ++this.attempts;

                        try {
                            Thread.sleep(2000L);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
                continue;
            }

            return null;
        }

        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Reached only when the loop ends without cancellation, since a cancelled AsyncTask gets
        // onCancelled instead; onPause clears the flag in that case.
        try {
            this.fragment.getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (LoadException ignored) {
        }
    }
}
