/*
 * Loads the source's large image into the player's thumbnail view through the activity's session
 * helper, then makes the thumbnail visible.
 */
package app.player;

import android.view.View;

import app.api.LoadException;

public final class LoadThumbnailTask implements Runnable
{
    private final VideoPlayer videoPlayer;
    public LoadThumbnailTask(VideoPlayer videoPlayer)
    {
        this.videoPlayer = videoPlayer;
    }
    @Override
    public final void run()
    {
        VideoPlayer videoPlayer = this.videoPlayer;
        // With several indexes, the whole range is requested: a source.retryLimit of 3 appends "&index=0-3".
        if (videoPlayer.source.retryLimit > 1)
        {
            try
            {
                videoPlayer.fragment.getInvidyoActivity().sessionHelper.loadImage("https://media.service.example/vms/"+videoPlayer.source.getLargeUrl()+"&index=0-"+videoPlayer.source.retryLimit, videoPlayer.thumbnail, null, false);
            }
            catch (LoadException ignored)
            {
            }
        }
        else
        {
            try
            {
                // A retryLimit of 0 or 1 takes this branch and requests the image without an index
                // range.
                videoPlayer.fragment.getInvidyoActivity().sessionHelper.loadImage("https://media.service.example/vms/"+videoPlayer.source.getLargeUrl(), videoPlayer.thumbnail, null, false);
            }
            catch (LoadException ignored)
            {
            }
        }
        // Runs even when the load threw, so the thumbnail is shown with whatever image it already
        // held.
        videoPlayer.thumbnail.setVisibility(View.VISIBLE);
    }
}
