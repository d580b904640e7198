/*
 * Shows the progress and final result of camera setup while a PollSetupStateTask polls in the
 * background. The task writes status, and the runnable it posts reads the views held in these
 * fields, so the views are assigned before polling starts. The volatile started flag links the
 * lifecycle to the task: onCreateView and onResume set it when they start a task, and onPause
 * clears it and cancels. The task's loop exits once it sees the flag false. The task sets the
 * window's keep-screen-on flag; pause, destroy and normal task end clear it.
 */
package app.setup;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import com.airbnb.lottie.LottieAnimationView;

import app.api.LoadException;
import app.auth.SetupActivity;

import util.FlagUtils;

import tr.com.obbetec.invidyo.R;

public class SetupStatusFragment extends SetupBaseFragment {
    public Button nextButton;
    public ImageView completeImage;
    public LottieAnimationView loadingAnimation;
    public TextView titleText;
    public TextView subtitleText;
    /**
     * Latest status from the poller, upper-cased, or WAITING when nothing was parsed; written on
     * the worker thread and read on the UI thread.
     */
    public String status;
    public PollSetupStateTask statusTask;
    /**
     * volatile because the poller's worker thread reads it while the UI thread changes it.
     */
    public volatile boolean started = false;
    /**
     * Set by onPause when it stops a task that was still polling, so onResume restarts only that
     * one and a final status is not polled and reported again.
     */
    public boolean pollingStopped = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setup_status, container, false);

        completeImage = (ImageView) rootView.findViewById(R.id.setup_complete_image);

        try {
            // Both camera illustrations depend on hasFlag(1, modelType); on LoadException they are
            // simply left unloaded.
            if (FlagUtils.hasFlag(1, ((SetupActivity) getHostActivity()).modelType)) {
                Picasso.get().load(R.drawable.setup_cam_green).into(completeImage, null);
            } else {
                Picasso.get().load(R.drawable.setup_cam_green_inv300).into(completeImage, null);
            }
        } catch (LoadException ignored) {
        }

        loadingAnimation = (LottieAnimationView) rootView.findViewById(R.id.loading_image);
        titleText = (TextView) rootView.findViewById(R.id.setup_text);
        subtitleText = (TextView) rootView.findViewById(R.id.setup_text_2);
        nextButton = (Button) rootView.findViewById(R.id.setup_next_button);

        try {
            if (FlagUtils.hasFlag(1, ((SetupActivity) getHostActivity()).modelType)) {
                Picasso.get().load(R.drawable.setup_cam_blue).into((ImageView) rootView.findViewById(R.id.setup_process_image), null);
            } else {
                Picasso.get().load(R.drawable.setup_cam_blue_inv300).into((ImageView) rootView.findViewById(R.id.setup_process_image), null);
            }
        } catch (LoadException ignored) {
        }

        // Polling starts here while started is false. onPause clears it and cancels the task,
        // and onResume starts a new task when the view is kept.
        if (!this.started) {
            this.started = true;
            // A task still running from an earlier view is cancelled before the new one is
            // created.
            if (this.statusTask != null && this.statusTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                this.statusTask.cancel(true);
            }

            this.statusTask = new PollSetupStateTask(this);
            Button backButton = (Button) rootView.findViewById(R.id.setup_back_button);
            backButton.setOnClickListener(new BackClickListener(this));
            this.statusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }

        resetTitle();
        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        try {
            // Also cleared here for the case where the task never reached onPostExecute.
            getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (LoadException ignored) {
        }

    }

    @Override
    public final void onResume() {
        super.onResume();
        // On first show this does nothing, because onCreateView has already set started; after a
        // pause it restarts only if polling was cut off.
        if (!started && pollingStopped) {
            started = true;
            statusTask = new PollSetupStateTask(this);
            statusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // statusTask is set by now: started begins false, so the first onCreateView always creates
        // it.
        pollingStopped = statusTask.getStatus() == AsyncTask.Status.RUNNING;
        // Cleared before cancel, so when the interrupt wakes the loop from its sleep the loop sees
        // started false and returns.
        started = false;
        statusTask.cancel(true);

        try {
            getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (LoadException ignored) {
        }
    }
}
