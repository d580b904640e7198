/*
 * Base fragment for camera video playback that manages the keep-screen-on flag and the secondary
 * player's sound across lifecycle changes, shows the playback controls and briefly flags a
 * transition to block touches. In onPause each host-activity call sits in its own try, so a
 * failure in one step does not skip the next.
 */
package app.ui;

import android.os.Bundle;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerControlView;

import tr.com.obbetec.invidyo.activity.WatchCameraActivity;
import app.api.LoadException;
import app.model.MediaSource;
import app.model.Settings;
import app.render.ZoomableVideoView;

public class PlayerFragment extends BaseFragment {

    public Settings currentResource;

    public ZoomableVideoView primaryPlayer;

    public ZoomableVideoView secondaryPlayer;

    public AspectRatioFrameLayout videoFrame;

    /**
     * Set true by lockTouchBriefly and cleared one second later by the task it posts.
     */
    public boolean transitioning = false;

    public ImageView leftIcon;

    public ImageView rightIcon;

    public RelativeLayout topLayout;

    public RelativeLayout bottomLayout;

    public MediaSource primaryStream;

    public MediaSource secondaryStream;

    @Override
    public void onPause() {

        super.onPause();

        // This step has its own try, so a failed host lookup here still lets the muting and
        // spinner steps run.
        try {
            getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (LoadException e) {}

        try {

            // The secondary player is muted on pause only when the activity reports it ready.
            if (getWatchCameraActivity().isSecondaryPlayerReady(true)) {
                getWatchCameraActivity().secondaryPlayer.muted = true;

                getWatchCameraActivity().secondaryPlayer.applyMute(true, false);
            }

        } catch (LoadException e) {}

        try {
            getWatchCameraActivity().hideDownloadSpinner();
        } catch (Exception e) {}
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);

        // Only hiding clears keep-screen-on; becoming visible again does not set it here.
        if (hidden) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The serialized resource is stored on the host activity, not in this fragment's own
        // currentResource field; without arguments the activity's value is left unchanged.
        if (getArguments() != null) {
            ((WatchCameraActivity) getActivity()).currentResource =(Settings)getArguments().getSerializable("currentResource");
        }
    }

    public synchronized void attachTextures(MediaSource op, TextureView primary, PlayerControlView playerControlView, ImageView leftIcon, ImageView rightIcon) {}

    public synchronized void attachSurfaces(MediaSource op, SurfaceView primary, SurfaceView secondary, Long seek, boolean isPrimary, boolean useCnTunnel) throws LoadException {}

    public void hideControls() {}

    public final void showControls() {
        // Only the bottom bar and the left icon are shown; the top layout and the right icon keep
        // their current visibility.
        bottomLayout.setVisibility(View.VISIBLE);
        leftIcon.setVisibility(View.VISIBLE);
    }

    public MediaSource buildStream(MediaSource op) {
        return null;
    }

    public final void lockTouchBriefly() {

        transitioning = true;

        // Each call posts its own reset, so after overlapping calls the flag clears one second
        // after the earliest of them.
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                transitioning = false;
            }

        }, 1000L);
    }
}
