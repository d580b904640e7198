/*
 * Reloads the player's stream with VideoPlayer.loadSource. It prefers the player's own source and
 * falls back to the fragment's primary stream. Every exception is dropped.
 */
package app.player;

public final class ReloadStreamTask implements Runnable
{
    private final VideoPlayer videoPlayer;
    public ReloadStreamTask(VideoPlayer videoPlayer)
    {
        this.videoPlayer = videoPlayer;
    }
    @Override
    public final void run()
    {
        try
        {
            // When both the source and fragment.primaryStream are null, nothing happens.
            if (videoPlayer.source != null)
            {
                // Both branches pass false, so the two loads differ only in which source they use.
                VideoPlayer.loadSource(videoPlayer, videoPlayer.source, false);
            }
            else
            {
                if (videoPlayer.fragment.primaryStream != null)
                {
                    final String label = videoPlayer.fragment.primaryStream.title;
                    final String id = videoPlayer.fragment.primaryStream.language;
                    VideoPlayer.loadSource(videoPlayer,
                            videoPlayer.fragment.primaryStream,
                            false);
                }
            }
        }
        catch (Exception ignored)
        {
        }
    }
}
