package app.ui;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

import app.api.LoadException;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class StreamToggleListener implements View.OnClickListener {
    public final CameraSettingsFragment fragment;

    public StreamToggleListener(CameraSettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * A closed stream is reopened in the background; an open stream shows the info dialog instead.
     */
    @Override
    public final void onClick(View view) {
        if (((WatchCameraActivity) this.fragment.getActivity()).currentResource.fullscreen) {
            try {
                WatchCameraActivity activity = (WatchCameraActivity) this.fragment.getHostActivity();
                LottieAnimationView loadingView = ((BaseActivity) this.fragment.getActivity()).loadingAnimation;
                OpenStreamTask task = new OpenStreamTask(this);
                // The task is registered before it starts so it can remove itself when done.
                activity.addTask(task);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } catch (LoadException e) {
            }
        } else {
            CameraSettingsFragment.TurnOffDialog infoDialog = this.fragment.new TurnOffDialog();
            Dialog dialog = infoDialog.dialog;
            dialog.show();
            // The size is set after show(); -2 is WRAP_CONTENT for both width and height.
            dialog.getWindow().setLayout(-2, -2);
        }
    }
}
