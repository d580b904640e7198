/*
 * Handles a tap on the reconnect control. It shows the reconnect loader and posts
 * ReconnectLoaderHideRunnable for 2000 ms later, then branches on currentResource.fullscreen. When
 * that flag is set, a ReconnectTask is registered with the activity and run on the thread-pool
 * executor; otherwise refreshLiveView(fragment, true) runs directly on the UI thread.
 */
package app.ui;

import android.os.AsyncTask;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

/**
 * Click handler for the tap-to-reconnect control of an LiveViewFragment. A turned-off camera is
 * reopened through ReconnectTask. Any other camera only has its live view refreshed.
 */
public final class ReconnectClickListener implements View.OnClickListener {
    public final LiveViewFragment fragment;

    public ReconnectClickListener(LiveViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {

            fragment.rootView.findViewById(R.id.tap_to_reconnect_loader).setVisibility(View.VISIBLE);
            fragment.handler.postDelayed(new ReconnectLoaderHideRunnable(this), 2000L);
            // The fullscreen flag is the turned-off marker that ReconnectTask clears on success.
            if (((WatchCameraActivity) fragment.getActivity()).currentResource.fullscreen) {
                BaseActivity activity = (WatchCameraActivity) fragment.getActivity();
                LottieAnimationView animationView = fragment.getBaseActivity().loadingAnimation;
                ReconnectTask task = new ReconnectTask(this);
                // The task is registered before it starts, and ReconnectTask removes itself from
                // the activity in onPostExecute.
                activity.addTask(task);
                //noinspection unchecked
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else {
                LiveViewFragment.refreshLiveView(fragment, true);
            }

    }
}
