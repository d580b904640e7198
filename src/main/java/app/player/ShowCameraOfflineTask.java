/*
 * Switches a live view into its offline state. It sets the player up with both flags false, shows
 * the controls, loads the current resource's small image into the left icon, shows the offline
 * overlay and second control row, and hides the top bar. The resource's fullscreen flag chooses
 * the message pair: "turned off" with "tap to turn on", or "offline" with "tap to retry".
 */
package app.player;

import android.view.View;

import app.api.LoadException;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

import app.ui.LiveViewFragment;

public final class ShowCameraOfflineTask implements Runnable
{
    private final VideoPlayer videoPlayer;
    public ShowCameraOfflineTask(VideoPlayer videoPlayer)
    {
        this.videoPlayer = videoPlayer;
    }
    @Override
    public final void run()
    {
        // A live view left meanwhile shows nothing: back to the camera list drops the camera at once,
        // and the fragment goes when that transaction runs, which may be after this task.
        if (!videoPlayer.fragment.isAdded() || videoPlayer.activity.currentResource == null)
        {
            return;
        }
        try
        {
            // A setup failure is ignored, so the offline screen is still shown.
            videoPlayer.setupPlayer(false, false);
        }
        catch (LoadException ignored)
        {
        }
        // This requires the fragment to be a LiveViewFragment; any other fragment makes the cast
        // throw.
        final LiveViewFragment lw = (LiveViewFragment) videoPlayer.fragment;
        lw.showControls();
        videoPlayer.activity.sessionHelper.loadImage("https://media.service.example/vms/" +
                videoPlayer.activity.currentResource.getSmallUrl(), lw.leftIcon, null, true);
        lw.controlsLayout2.setVisibility(View.VISIBLE);
        lw.offlineOverlay.setVisibility(View.VISIBLE);
        lw.topLayout.setVisibility(View.GONE);
        if (videoPlayer.activity.currentResource.fullscreen)
        {
            lw.camOfflineText.setText(InvidyoApplication.instance.getResources().getString(R.string.cam_turned_off));
            lw.airText.setText(InvidyoApplication.instance.getResources().getString(R.string.tap_to_turn_on));
        }
        else
        {
            lw.camOfflineText.setText(InvidyoApplication.instance.getResources().getString(R.string.camera_offline));
            lw.airText.setText(InvidyoApplication.instance.getResources().getString(R.string.tap_to_retry));
        }
    }
}
