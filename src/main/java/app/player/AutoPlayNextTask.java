/*
 * Starts the given video as the next item. It first records the fragment's current index as the
 * last one and seeks the event list to that video. Then, only while the fragment is visible, it
 * logs an auto-play click event and starts playback on the parent holder's player surface. A
 * LoadException is swallowed, so a failed start leaves just the seek applied.
 */
package app.player;

import app.model.MediaSource;

import app.api.LoadException;
import app.api.ApiConstants;

import java.util.HashMap;

import tr.com.obbetec.invidyo.InvidyoApplication;

import app.ui.LiveViewFragment;

public final class AutoPlayNextTask implements Runnable
{
    private final PlaylistHolder parentHolder;
    private final LiveViewFragment fragment;
    private final MediaSource video;
    public AutoPlayNextTask(PlaylistHolder parentHolder, LiveViewFragment fragment, MediaSource video)
    {
        this.parentHolder = parentHolder;
        this.fragment = fragment;
        this.video = video;
    }
    @Override
    public final void run()
    {
        fragment.lastIndex = fragment.currentIndex;
        // indexOf yields -1 when the video is not in the fragment's event list.
        fragment.seekToEvent(fragment.events.indexOf(video), false);
        try
        {
            if (!fragment.isHidden())
            {
                final HashMap<String, Object> map = new HashMap<>();
                map.put("ageInHours", ApiConstants.hoursSince(video.duration));
                map.put("eventPlayType", "AUTO_PLAY_NEXT");
                InvidyoApplication.logEvent("LiveViewPlayEventVideoClick", parentHolder.fragment.videoPlayer.activity, map);
                fragment.startPlayback(
                        video,
                        parentHolder.fragment.videoPlayer.surfaceView, null, 0L, true, true, false);
            }
        }
        catch (LoadException ignored)
        {
        }
    }
}
